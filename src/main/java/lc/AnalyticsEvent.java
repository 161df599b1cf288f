/*
 * Holds one event name, which Analytics.track sends on as the name of the tracked state or action.
 */
package lc;

/** A named analytics event. */
public class AnalyticsEvent {

    private final String eventName;

    public AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
