/*
 * Stores and unlocks the user's credentials. Registration saves the customer id, the security type
 * and, when given, the access token encrypted by KeystoreCipher, all in SecurePreferences.
 * Unlocking reads them back and decrypts the token with either a biometric-authenticated RSA
 * cipher or a passcode. Results go to an AuthCallback as a WritableMap and errors as codes. The
 * class also reports the device's biometric capabilities and keeps a storage-architecture flag,
 * which a successful unlock moves from SILVER_FUEL to SECURE_ENCLAVE.
 */
package app.biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Log;

import androidx.biometric.BiometricManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import au.com.bt.panorama.reactnative.modules.SecureStorageType;
import au.com.bt.panorama.reactnative.modules.SecurityKeys;
import errors.BiometryError;
import errors.SecureEnclaveError;

public class PanoLogonHelper {

    public static final PanoLogonHelper INSTANCE = new PanoLogonHelper();

    private PanoLogonHelper(){}

    /**
     * Only BIOMETRIC_STRONG counts. Any other status, such as no hardware or nothing enrolled,
     * gives false.
     */
    private boolean canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * A null password makes KeystoreCipher use a random wrapped AES key, and a null token stores
     * nothing encrypted. The id and type are written only after encryption succeeds, so a failure
     * leaves them unchanged and reports SE_REGISTRATION_FAILED.
     */
    private void storeCredentials(
            String customerId,
            String accessToken,
            String password,
            String securityType,
            AuthCallback callback) {
        try {
            if (accessToken != null) {
                String encrypted = KeystoreCipher.encryptWithPassword(accessToken, password);
                SecurePreferences.putString(SecurityKeys.TOKEN, encrypted);
            }
            SecurePreferences.putString(SecurityKeys.CUSTOMER_ID, customerId);
            SecurePreferences.putString(SecurityKeys.PREF_SECURITY_TYPE, securityType);

            WritableMap map = Arguments.createMap();
            map.putBoolean("success", true);
            callback.onSuccess(map);

        } catch (GeneralSecurityException | IOException e) {
            Log.e("PanoLogonHelper", "Failed to store token", e);
            callback.onError("500", SecureEnclaveError.SE_REGISTRATION_FAILED);
        }
    }
    /**
     * The id and type are removed here; the token, wrapped key, IV, salt and RSA pair go through
     * clearKeys. Afterwards getSecurityType reports NOT_SET_UP.
     */
    public void clearStoredCredentials() {
        SecurePreferences.remove(SecurityKeys.CUSTOMER_ID);
        SecurePreferences.remove(SecurityKeys.PREF_SECURITY_TYPE);
        KeystoreCipher.clearKeys();
    }

    /**
     * The type is stored as the enum name and a missing value means NOT_SET_UP. An unrecognised
     * name makes valueOf throw IllegalArgumentException.
     */
    public SecurityType getSecurityType() {
        String type = SecurePreferences.getValue(SecurityKeys.PREF_SECURITY_TYPE);
        return type != null
                ? SecurityType.valueOf(type)
                : SecurityType.NOT_SET_UP;
    }

    public SecureStorageType getArchitecture() {
        String type = SecurePreferences.getValue(SecurityKeys.SSI_ARCHITECTURE);
        return type != null
                ? SecureStorageType.valueOf(type)
                : SecureStorageType.SECURE_ENCLAVE;
    }

    /**
     * Face support needs API 29 or later and the face system feature, plus a strong biometric that
     * can authenticate now.
     */
    public boolean supportsFace(Context context) {
        boolean faceSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE);
        return canAuthenticate(context) && faceSupported;
    }

    public boolean supportsFingerprint(Context context) {
        return canAuthenticate(context)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    public boolean isSilverFuel() {
        return getArchitecture().equals(SecureStorageType.SILVER_FUEL);
    }

    public void setSecureEnclaveArchitecture() {
        Log.v("PanoLogonHelper", "Setting architecture to SE");
        AppDynamicsSetup.logMessage("Setting architecture to SE");
        SecurePreferences.putString(SecurityKeys.SSI_ARCHITECTURE, SecureStorageType.SECURE_ENCLAVE.name());
    }

    /**
     * Biometric registration passes no password, which selects the wrapped random key that only a
     * biometric-unlocked cipher recovers.
     */
    public void registerBiometric(String customerId, String accessToken, AuthCallback callback) {
        storeCredentials(customerId, accessToken, null, SecurityType.BIOMETRIC.name(), callback);
    }

    /**
     * Password mode stores no token, only the id and the type.
     */
    public void registerPassword(String customerId, AuthCallback callback) {
        storeCredentials(customerId, null, null, SecurityType.PASSWORD.name(), callback);
    }

    public void registerPin(String customerId, String accessToken, String password, AuthCallback callback) {
        storeCredentials(customerId, accessToken, password, SecurityType.PIN.name(), callback);
    }

    public void unlockWithCipher(Cipher cipher, AuthCallback callback) {
        unlock(cipher, null, callback);
    }

    /**
     * A non-null cipher wins and the password is then ignored. The customer id must exist before
     * any decryption is tried.
     */
    public void unlock(Cipher cipher, String password, AuthCallback callback) {
        try {
            String userId = SecurePreferences.getValue(SecurityKeys.CUSTOMER_ID);
            if (userId == null) {
                callback.onError("500", SecureEnclaveError.SE_ERROR_CLIENT_KEYCHAIN_SECRET_MISSING);
                return;
            }

            String encryptedToken = SecurePreferences.getValue(SecurityKeys.TOKEN);
            String token = cipher != null
                    ? KeystoreCipher.decryptWithCipher(encryptedToken, cipher)
                    : KeystoreCipher.decryptWithPassword(encryptedToken, password);

            // After a successful unlock under SILVER_FUEL, SECURE_ENCLAVE is recorded from then
            // on.
            if (isSilverFuel()) {
                setSecureEnclaveArchitecture();
            }

            WritableMap map = Arguments.createMap();
            map.putString("username", userId);
            map.putString("secret", token);
            callback.onSuccess(map);

        } catch (KeyPermanentlyInvalidatedException e) {
            callback.onError("500", BiometryError.BIOMETRY_DETAILS_HAVE_CHANGED);
        } catch (GeneralSecurityException | IOException e) {
            // Other decrypt failures are read through the stored type. Under BIOMETRIC, exactly
            // API 26 reports changed details and every other level a plain failure. Otherwise, for
            // example with a wrong PIN failing the GCM tag check, a decrypt failure is reported.
            if (SecurityType.BIOMETRIC.equals(getSecurityType())) {
                final BiometryError error;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    error = BiometryError.BIOMETRY_DETAILS_HAVE_CHANGED;
                } else {
                    error = BiometryError.BIOMETRY_FAILED;
                }
                callback.onError("500", error);
                return;
            }
            callback.onError("500", SecureEnclaveError.SE_ERROR_CLIENT_KEYCHAIN_SECRET_DECRYPT_FAILED);
        }
    }

    public void unlockWithPassword(String password, AuthCallback callback) {

        unlock(null, password, callback);
    }
}
