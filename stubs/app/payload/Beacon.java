// Stand-in for the monitoring agent's (AppDynamics) internal Beacon, which app.payload uses but
// which is not served. Written from its callers.
package app.payload;

/**
 * One report for the collector, as the JSON text that is sent.
 */
public class Beacon {

    public final String json;

    public Beacon(String json) {
        this.json = json;
    }
}
