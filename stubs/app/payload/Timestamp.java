// Stand-in for the monitoring agent's (AppDynamics) internal Timestamp, which app.payload uses but
// which is not served. Written from its callers.
package app.payload;

/**
 * The wall-clock time at which it was made.
 */
public final class Timestamp {

    final long millis = System.currentTimeMillis();

    /**
     * Milliseconds since the epoch, so the text can stand as a JSON number.
     */
    @Override
    public String toString() {
        return String.valueOf(millis);
    }
}
