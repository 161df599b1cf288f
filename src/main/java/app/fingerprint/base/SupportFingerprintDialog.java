package app.fingerprint.base;

import android.content.Context;

import hardware.FingerprintCompat;

/**
 * Backed by FingerprintCompat, created from the first context passed and reused for all later
 * calls, even with other contexts.
 */
public class SupportFingerprintDialog extends FingerprintDialogBase {
    private FingerprintCompat fingerprintManager;

    private FingerprintCompat getManager(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintCompat.from(context);
        }
        return fingerprintManager;
    }

    @Override
    public void authenticate(FingerprintCompat.AuthHost host, Context context, FingerprintCompat.AuthCallback authHandler) {
        // Uses the signal created in showDialog, so it must run after that signal is set.
        getManager(context).authenticate(host, 0, cancellationSignal, authHandler, null);
    }

    @Override
    public boolean isHardwareAvailable(Context context) {
        return getManager(context).isHardwareDetected();
    }

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        return getManager(context).hasEnrolledFingerprints();
    }
}
