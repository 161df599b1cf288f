/*
 * Checks device support and creates the BiometricHandler for a context.
 */
package app.fingerprint.base;

import android.content.Context;

import app.auth.model.BiometricGateway;

public interface FingerprintProvider {
    boolean isSupported(Context context);

    BiometricGateway.BiometricHandler createDialog(Context context);
}
