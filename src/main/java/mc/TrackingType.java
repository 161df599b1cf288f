package mc;

/** The kind of an analytics event. */
public interface TrackingType {
}
