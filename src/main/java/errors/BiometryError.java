package errors;

import app.auth.model.BiometricGateway;

/**
 * Biometric failures, reported by their names.
 */
public enum BiometryError implements ReportableError {
    BIOMETRY_NOT_AVAILABLE,
    BIOMETRY_CANCELLED,
    BIOMETRY_OPTED_PASSWORD,
    BIOMETRY_FAILED,
    BIOMETRY_DETAILS_HAVE_CHANGED;

    @Override
    public String getError() {
        return name();
    }

    /**
     * No handler, no enrolled finger or no hardware is NOT_AVAILABLE; the dialog's cancel and
     * use-password choices keep their own names; anything else is a failed biometry.
     */
    public static ReportableError fromGatewayError(BiometricGateway.BiometricError error) {
        switch (error) {
            case NOT_AVAILABLE:
            case NOT_REGISTERED:
                return BIOMETRY_NOT_AVAILABLE;
            case CANCELLED:
                return BIOMETRY_CANCELLED;
            case OPTED_PASSWORD:
                return BIOMETRY_OPTED_PASSWORD;
            default:
                return BIOMETRY_FAILED;
        }
    }
}
