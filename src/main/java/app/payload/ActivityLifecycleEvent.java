/*
 * Immutable record of one lifecycle step for a named activity class, with a Timestamp created at
 * construction.
 */
package app.payload;

/**
 * POJO for an activity lifecycle event.
 */
public class ActivityLifecycleEvent {
    public final Timestamp timestamp;
    public final int step;
    public final String className;
    
    public ActivityLifecycleEvent(String activityClassName, int step) {
        this.className = activityClassName;
        this.step = step;
        this.timestamp = new Timestamp();
    }
    
    @Override
    public String toString() {
        // Step is written as a quoted string, while the timestamp uses its own toString unquoted.
        return "ActivityLifecycleEvent{\"step\":\"" + step + "\",\"className\":\"" + className + "\",\"timestamp\":" + timestamp + "}";
    }
}
