// Stand-in for the monitoring agent's (AppDynamics) internal TimerReporter, which app.payload uses
// but which is not served. Written from its callers.
package app.payload;

/**
 * Reports how long a timed piece of work took.
 */
public abstract class TimerReporter {

    public abstract void setStartTime(long time);

    public abstract void reportDone();
}
