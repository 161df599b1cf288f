/*
 * Runs a biometric unlock. It loads the RSA decryption cipher bound to the biometric keystore key,
 * then shows the biometric prompt on the UI thread with that cipher as its crypto object. On
 * success it hands the authenticated cipher to PanoLogonHelper, which unwraps the stored AES key
 * and decrypts the token. Every failure reaches the caller's AuthCallback with code "500" and a
 * BiometryError or SecureEnclaveError, and a permanently invalidated key also clears the stored
 * security setup. The shared instance keeps the last prepared cipher in a field.
 */
package app.biometric;

import android.content.Context;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.biometric.BiometricPrompt;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import app.auth.model.BiometricGateway;
import app.auth.model.BiometricType;
import app.auth.model.SecurityTypeManager;
import errors.BiometryError;
import errors.SecureEnclaveError;
import logging.Logger;
import authoptions.AuthOptions;

public class BiometricsHelper {

    public static BiometricsHelper instance = new BiometricsHelper();
    private static final Collection<Integer> cancelErrorCodes =
            Arrays.asList(BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON);

    private final Executor executor = Executors.newSingleThreadExecutor();
    private Cipher cipher;

    private BiometricsHelper() {
    }

    public void startBiometricAuth(final ReactContext reactApplicationContext, final BiometricType biometricType, final AuthCallback callback) {
        prepareCipher(reactApplicationContext, biometricType, callback);
    }

    /**
     * Handles a key that became unusable after biometric enrolment changed. The caller is told
     * BIOMETRY_DETAILS_HAVE_CHANGED first, then the stored security setup is cleared.
     */
    private void onKeyInvalidated(final Context context, final AuthCallback callback, Exception e) {
        Logger.error("BiometricsHelper", "Biometric options were added/updated", e);
        callback.onError("500", BiometryError.BIOMETRY_DETAILS_HAVE_CHANGED);
        SecurityTypeManager.INSTANCE.clearSecurity(false);
    }

    private void prepareCipher(final ReactContext reactApplicationContext, final BiometricType biometricType,
                               final AuthCallback callback) {
        try {
            cipher = KeystoreCipher.getRsaCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            onKeyInvalidated(reactApplicationContext, callback, e);
            return;
        } catch (GeneralSecurityException | IOException e) {
            Logger.error("BiometricsHelper", "Failed to initialise cipher", e);
            callback.onError("500", SecureEnclaveError.SE_ERROR_CLIENT_KEYCHAIN_SECRET_MISSING);
            return;
        }

        final AuthOptions authOptions = AuthOptions.builder().build();
        final FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);

        // The cipher is prepared on the calling thread. The prompt is posted to the UI thread
        // because it is given the current activity.
        UiThreadUtil.runOnUiThread(() -> runBiometricPrompt(cryptoObject, reactApplicationContext, biometricType, callback, authOptions));
    }

    private void runBiometricPrompt(FingerprintManagerCompat.CryptoObject cryptoObject,
                                    ReactContext reactApplicationContext,
                                    BiometricType biometricType,
                                    AuthCallback callback,
                                    AuthOptions authOptions) {
        BiometricGateway.INSTANCE.authenticate(
                cryptoObject,
                reactApplicationContext.getCurrentActivity(),
                biometricType,
                new BiometricGateway.AuthCallback() {
                    @Override
                    public void onSuccess() {
                        // The cipher taken back from the crypto object is the one the prompt
                        // unlocked, so the token is decrypted only after authentication succeeds.
                        if (cryptoObject.getCipher() != null) {
                            PanoLogonHelper.INSTANCE.unlockWithCipher(cryptoObject.getCipher(), callback);
                        } else {
                            callback.onError("500", BiometryError.BIOMETRY_FAILED);
                        }
                    }

                    @Override
                    public void onError(BiometricGateway.BiometricError error) {
                        callback.onError("500", BiometryError.fromGatewayError(error));
                    }
                },
                authOptions
        );
    }

    static final String logTag = BiometricsHelper.class.getName();
    static final String PREFS_KEY = logTag + "Key";
}
