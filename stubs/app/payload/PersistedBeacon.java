// Stand-in for the monitoring agent's (AppDynamics) internal PersistedBeacon, which app.payload uses
// but which is not served. Written from its callers.
package app.payload;

/**
 * A beacon read back from a BeaconStore table.
 */
public final class PersistedBeacon {

    /**
     * What a store keeps; given by the store when its rows are read.
     */
    public enum Type {
        BEACON
    }

    public final Type type;
    public final String json;

    PersistedBeacon(Type type, String json) {
        this.type = type;
        this.json = json;
    }
}
