package mc;

/** VIEW is a screen (tracked as a state), ACTION a user action. */
public enum ViewTrackingType implements TrackingType {
    VIEW,
    ACTION
}
