package check;

/** The device checks that app.security.RootDetector makes. */
public interface SecurityCheck {
    boolean isRooted();

    boolean isNotDebuggable();
}
