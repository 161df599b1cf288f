// Stand-in for the monitoring agent's (AppDynamics) internal CompletedTimer, which app.payload uses
// but which is not served. Written from its callers.
package app.payload;

/**
 * A named timer with its start and stop.
 */
public final class CompletedTimer {

    public final String timerName;
    public final Timestamp start;
    public final Timestamp stop;

    public CompletedTimer(String timerName, Timestamp start, Timestamp stop) {
        this.timerName = timerName;
        this.start = start;
        this.stop = stop;
    }
}
