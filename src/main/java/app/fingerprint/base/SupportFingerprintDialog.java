/*
 * Fingerprint dialog whose scans and capability checks all go through one
 * FingerprintManagerCompat. The inherited showDialog drives authenticate, which reuses the
 * CancellationSignal created just before the scan.
 */
package app.fingerprint.base;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Backed by FingerprintManagerCompat, created from the first context passed and reused for all later
 * calls, even with other contexts.
 */
public class SupportFingerprintDialog extends FingerprintDialogBase {
    private FingerprintManagerCompat fingerprintManager;

    private FingerprintManagerCompat getManager(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintManagerCompat.from(context);
        }
        return fingerprintManager;
    }

    @Override
    public void authenticate(FingerprintManagerCompat.CryptoObject cryptoObject, Context context, FingerprintManagerCompat.AuthenticationCallback authHandler) {
        // Passes the signal showDialog created, so the dialog buttons and cancelAuthentication
        // stop this scan. The call uses flags 0 and a null handler.
        getManager(context).authenticate(cryptoObject, 0, cancellationSignal, authHandler, null);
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
