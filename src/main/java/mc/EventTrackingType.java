package mc;

/** An event (tracked as an action). */
public enum EventTrackingType implements TrackingType {
    EVENT
}
