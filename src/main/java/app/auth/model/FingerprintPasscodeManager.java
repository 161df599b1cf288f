package app.auth.model;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import app.fingerprint.base.FingerprintException;
import app.fingerprint.base.FingerprintProvider;

import preferences.PreferenceKey;

import services.ServiceRegistry;

import logging.Logger;

import storage.PreferenceStore;

import crypto.CryptoUtil;

/**
 * Links keystore key generation to passcode encryption; its flags persist in PreferenceStore.
 */
public enum FingerprintPasscodeManager {

    INSTANCE;

    private static final String TAG = FingerprintPasscodeManager.class.getSimpleName();
    private FingerprintManagerCompat.CryptoObject cryptoObject;

    public boolean isFingerprintAvailable(final Context context) {
        FingerprintProvider provider = ServiceRegistry.INSTANCE.get(FingerprintProvider.class);
        // Setup is offered only when a provider is registered, supports the device, and
        // fingerprint encryption has not yet been marked.
        return (provider != null && provider.isSupported(context) && !FingerprintPasscodeManager.INSTANCE.isFingerprintEncrypted());
    }

    public void markFingerprintEnabled() {
        PreferenceStore.putBoolean(PreferenceKey.FINGERPRINT_ENCRYPTION, true);
    }

    public void markNewEncryption() {
        PreferenceStore.putBoolean(PreferenceKey.NEW_ENCRYPTION, true);
    }

    /**
     * Generates the fingerprint key and encrypts the passcode.
     *
     * @param context    application context
     * @param customerId value encrypted with the fingerprint key, also used to derive the passcode key
     * @param plainText  the passcode to encrypt
     * @return the encrypted passcode, or null if encryption fails
     * @throws FingerprintException if generating or accessing the keys fails
     */
    public byte[] generateAndEncrypt(final Context context, final String customerId, final byte[] plainText)
            throws FingerprintException {
        try {
            // A key generation failure becomes FingerprintException, so no passcode is encrypted
            // without a newly generated key.
            FingerprintKeyManager.generateKey(customerId);
        } catch (KeyStoreException | CertificateException| IOException | NoSuchPaddingException|UnrecoverableEntryException|InvalidKeyException| SignatureException| NoSuchAlgorithmException|InvalidAlgorithmParameterException|NoSuchProviderException|InvalidKeySpecException e) {
            Logger.error(TAG, "Keystore generation failed", e);
            throw new FingerprintException("key generation failed");
        }
        // encryptPasscode returns null on CryptoException, which is turned into an exception here.
        // NEW_ENCRYPTION is then set permanently and encryption is tried once more; an exception
        // from that retry propagates.
        try {
            byte[] encrypted = encryptPasscode(context, plainText, customerId);
            if (encrypted == null) {
                throw new CryptoUtil.CryptoException("Passcode not encrypted");
            }
            return encrypted;
        } catch (Exception e){
            Logger.error(TAG, "Keystore generation failed", e);
            markNewEncryption();
            return encryptPasscode(context, plainText, customerId);
        }
    }

    /**
     * Returns null instead of throwing on CryptoException, so callers must handle null.
     */
    private byte[] encryptPasscode(Context context, byte[] plainText, String customerId) {
        try {
            return SecurityTypeManager.INSTANCE.encryptPasscode(context, plainText, customerId);
        } catch(CryptoUtil.CryptoException e) {
            Logger.error(TAG, "Error encrypting passcode", e);
            return null;
        }

    }

    /**
     * Both flags read false when they were never written.
     */
    public boolean isFingerprintEncrypted() {
        return PreferenceStore.getBoolean(PreferenceKey.FINGERPRINT_ENCRYPTION, false);
    }

    public boolean isNewEncryption(){
        return PreferenceStore.getBoolean(PreferenceKey.NEW_ENCRYPTION, false);
    }
}
