/*
 * Immutable timer event holding the timer name, whether it stops or starts the timer, and the
 * supplied timestamp.
 */
package app.payload;

/**
 * POJO for a timer.
 */
public class TimerCall {
    public final Timestamp timestamp;
    public final String timerName;
    public final boolean stop;
    
    public TimerCall(String timerName, boolean stop, Timestamp timestamp) {
        this.timerName = timerName;
        this.stop = stop;
        this.timestamp = timestamp;
    }
    
    @Override
    public String toString() {
        // The timestamp is left out of the string form.
        return "TimerCall{\"name\":\"" + timerName + "\",\"stop\":" + stop + "}";
    }
}
