package monitoring;

/**
 * A performance-monitoring agent that the app starts (see app.biometric.AppDynamicsSetup).
 */
public interface MonitoringProvider {
    /** Starts monitoring; what data must hold is up to the provider. */
    void initialize(Object... data);

    boolean isEnabled();

    void onError(String message, String detail, Exception exception);
}
