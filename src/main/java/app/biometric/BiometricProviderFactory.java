/*
 * Hands out a single BiometricGateway handler, held in a static field that every instance shares,
 * while isSupported reports false.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkVendorCheck;

import app.auth.model.BiometricGateway;
import app.fingerprint.base.FingerprintProvider;

public class BiometricProviderFactory implements FingerprintProvider {

    private static BiometricGateway.BiometricHandler handler = null;

    @Override
    public BiometricGateway.BiometricHandler createDialog(Context context) {
        // The handler is chosen only on the first call and kept in the static field. Later calls
        // return the same handler whatever context they pass.
        if(handler == null){
            // Samsung devices below API 26 get their own handler
            handler =  SsdkVendorCheck.isSamsungDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new BiometricGateway.LogonBiometricHandler() : new BiometricGateway.FallbackBiometricHandler();
        }

        return handler;
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }
}
