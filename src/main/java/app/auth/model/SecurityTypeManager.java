/*
 * Holds the user's security mode and biometric kind in memory and mirrors both to preferences. It
 * also encrypts the passcode with a key built from the Android ID and username. clearSecurity is
 * the reset path: it deregisters the device for types whose flag is set, then either falls back to
 * PASSWORD or wipes the stored customer-id encryption data. saveSecurityTypes is the one place
 * where both fields and their preference entries change together.
 */
package app.auth.model;

import android.content.Context;
import android.provider.Settings;

import preferences.PreferenceKey;
import storage.PreferenceStore;
import crypto.CryptoUtil;

/**
 * Contains the logic used to manage the user selection of security for the
 * user.
 */
public enum SecurityTypeManager {
    INSTANCE;

    /**
     * Type of security that the user has enabled, if any.
     */
    private SecurityType enabledSecurityType = null;

    /**
     * If this value is present then it indicates which type of biometric data
     * is used.
     */
    private BiometricType enabledBiometricType = null;

    private SecurityTypeManager() {

    }

    private void resetCustomerIdState(boolean clearDeregState) {
        // With clearDeregState false the condition is always false; with true it depends on
        // whether a customer id is stored. So clearSecurity(true) with a saved id only drops to
        // PASSWORD and keeps the id. clearSecurity(false), or true with no saved id, removes the
        // id, its encryption parameters and the fingerprint flag, then clears both types.
        if (clearDeregState ? PreferenceStore.contains(PreferenceKey.CUSTOMER_ID) : clearDeregState) {
            saveSecurityTypes(SecurityType.PASSWORD, null);
        } else {
            PreferenceStore.remove(PreferenceKey.CUSTOMER_ID);
            PreferenceStore.putBoolean(PreferenceKey.OLD_CUSTOMER_ID_SAVED,
                    false);
            PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT);
            PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV);
            PreferenceStore
                    .remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS);
            PreferenceStore
                    .remove(PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH);
            PreferenceStore.remove(PreferenceKey.FINGERPRINT_ENCRYPTION);

            saveSecurityTypes(null, null);
        }
    }

    /**
     * Android ID followed by username, e.g. "a1b2" and "sam" give "a1b2sam"; StringBuilder writes
     * a null part as the text "null".
     */
    private String composePasscodeKey(Context context, String username) {
        StringBuilder sb = new StringBuilder();
        sb.append(getAndroidId(context));
        sb.append(username);
        return sb.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Salt, iterations, IV and AES length go to CryptoUtil as preference keys. The NEW_ENCRYPTION
     * flag is read on every call, so the result follows that flag once FingerprintPasscodeManager
     * sets it.
     */
    public byte[] encryptPasscode(final Context context, final byte[] secret, final String username) throws CryptoUtil.CryptoException {
        return CryptoUtil.encrypt(composePasscodeKey(context, username), secret, PreferenceKey.PASSWORD_ENCRYPTION_SALT,
                PreferenceKey.PASSWORD_ENCRYPTION_ITERATIONS, PreferenceKey.PASSWORD_ENCRYPTION_IV,
                PreferenceKey.PASSWORD_ENCRYPTION_AES_LENGTH, FingerprintPasscodeManager.INSTANCE.isNewEncryption());
    }

    public SecurityType getEnabledSecurityType() {
        return enabledSecurityType;
    }

    public void clearSecurity(boolean clearDeregState) {
        // Must come before resetCustomerIdState, which overwrites enabledSecurityType and would
        // lose the old type's flag.
        if (enabledSecurityType != null && enabledSecurityType.isSilverFuelEnabled()) {
            DeviceRegistrar.INSTANCE.deregister();
        }

        resetCustomerIdState(clearDeregState);
    }

    /**
     * Clears any biometric type while setting the new mode.
     */
    public void setSecurityType(SecurityType securityType) {
        saveSecurityTypes(securityType, null);
    }

    /**
     * A null type is passed to PreferenceStore.putString as null.
     */
    public void saveSecurityTypes(SecurityType securityType,
                                  BiometricType biometricType) {
        this.enabledSecurityType = securityType;
        this.enabledBiometricType = biometricType;

        String securityTypeValue = null;
        if (enabledSecurityType != null) {
            securityTypeValue = enabledSecurityType.name();
        }
        String biometricTypeValue = null;
        if (enabledBiometricType != null) {
            biometricTypeValue = enabledBiometricType.name();
        }

        PreferenceStore.putString(PreferenceKey.PREF_SECURITY_TYPE,
                securityTypeValue);
        PreferenceStore.putString(PreferenceKey.PREF_BIOMETRIC_TYPE,
                biometricTypeValue);
    }
}
