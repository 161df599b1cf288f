/*
 * Protects a stored token with AES-GCM under one of two keys. The biometric path uses a random
 * 256-bit AES key wrapped by an RSA key pair in the Android keystore that requires user
 * authentication. The passcode path uses a PBKDF2-derived key. The wrapped key, salt and IV live
 * in SecurePreferences, so encryption and later decryption depend on those same entries. The class
 * also probes, once per process, whether keystore keys sit in secure hardware.
 */
package app.biometric;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import au.com.bt.panorama.reactnative.modules.SecurityKeys;

public class KeystoreCipher {

    private static final String logTag = "e";

    /**
     * Null until supportsSecureHardware first runs, then fixed for the life of the process. It is
     * read and written only while holding lock.
     */
    private static transient AtomicBoolean secureHardwareSupported;
    private static final Object lock = new Object();

    /**
     * Removes the encrypted token, the wrapped AES key, the IV and the salt, then the RSA key
     * pair. On next use, getPublicKey creates a fresh pair and getOrCreateSalt a fresh salt.
     */
    public static void clearKeys() {
        SecurePreferences.remove(SecurityKeys.TOKEN);
        SecurePreferences.remove(SecurityKeys.ENCRYPTION_KEY);
        SecurePreferences.remove(SecurityKeys.ENCRYPTION_IV);
        SecurePreferences.remove(SecurityKeys.ENCRYPTION_SALT);

        deleteKeyAlias(BIOMETRIC_KEY_ALIAS);
    }

    private static KeyStore keyStore;
    private static final String BIOMETRIC_KEY_ALIAS = "panorama_biometrics_key";

    /**
     * Rebuilds the PBKDF2 key from the passcode and the stored salt, then decrypts with the stored
     * IV. A wrong passcode makes the 128-bit GCM tag check fail with a GeneralSecurityException.
     */
    public static String decryptWithPassword(String encryptedText, String passcode)
            throws GeneralSecurityException, IOException {
        Key key = deriveKey(passcode);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, getIv());
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
        return new String(cipher.doFinal(encrypted));
    }

    /**
     * The cipher must be an RSA decrypt cipher on the biometric private key. It first unwraps the
     * stored AES key; the variable is then reused for an AES-GCM cipher that decrypts the token
     * with the stored IV.
     */
    public static String decryptWithCipher(String encryptedText, Cipher cipher)
        throws GeneralSecurityException, IOException {
        String encodedKey = SecurePreferences.getValue(SecurityKeys.ENCRYPTION_KEY);
        byte[] rawKey = Base64.decode(encodedKey, Base64.DEFAULT);
        // Decrypt using the private key.
        rawKey = cipher.doFinal(rawKey);
        SecretKey key = new SecretKeySpec(rawKey, "AES");
        // Use the restored key to decrypt
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(128, getIv());
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
        return new String(cipher.doFinal(encrypted));
    }

    /**
     * A null passcode selects a fresh random AES key that is wrapped and stored; otherwise a
     * passcode-derived key is used. Init without a spec lets the provider pick a random IV, which
     * is saved for decryption. Each call replaces the stored IV and, on the null path, the wrapped
     * key.
     */
    public static String encryptWithPassword(String plainText, String passcode)
            throws GeneralSecurityException, IOException {
        Key key = resolveKey(passcode);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        storeIv(cipher.getIV());
        byte[] encrypted = cipher.doFinal(plainText.getBytes());
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Tries a StrongBox-backed key first. If the device rejects it, the same key is generated
     * without StrongBox, and a second failure propagates. StrongBoxUnavailableException is a
     * ProviderException, hence the unchecked catch.
     */
    private static KeyPair createKeyPair(final String alias, final boolean requiresUserAuth) throws GeneralSecurityException {
        KeyPair keyPair;
        try {
            // First try to create the key utilising the Strongbox
            keyPair = generateKeyPair(alias, requiresUserAuth, true);
        } catch (GeneralSecurityException | ProviderException e) {
            Log.e(logTag, "StrongBox security storage is not available.");
            // If that fails, try to create the key without it
            keyPair = generateKeyPair(alias, requiresUserAuth, false);
        }

        return keyPair;
    }

    private static KeyPair generateKeyPair(final String alias,
                                             final boolean requireUserAuth,
                                             final boolean requireStrongBox) throws GeneralSecurityException {
        final KeyGenParameterSpec.Builder builder = KeystoreCipher.keyGenSpecBuilder(alias);
        if (requireUserAuth) {
            builder.setUserAuthenticationRequired(true);
        }

        // Enable Strongbox when asked, but only if Android API level is at least 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Below API 28 requireStrongBox has no effect, so the first and second attempts in
            // createKeyPair make the same request.
            builder.setIsStrongBoxBacked(requireStrongBox);
        }

        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
        generator.initialize(builder.build());

        return generator.generateKeyPair();
    }

    private static Key resolveKey(String passcode) throws GeneralSecurityException, IOException {
        return passcode == null
                ? generateAesKey()
                : deriveKey(passcode);
    }

    /**
     * The key is wrapped and stored before it is returned, so the key that encrypts the token can
     * be recovered with the RSA private key. If wrapping throws, nothing is encrypted.
     */
    private static Key generateAesKey() throws GeneralSecurityException, IOException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        wrapKey(key);
        return key;
    }

    public static Cipher getRsaCipher() throws GeneralSecurityException, IOException {
        final Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        final PrivateKey privateKey = getPrivateKey();
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher;
    }

    static private final String PROVIDER = "AndroidKeyStore";
    static private final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";

    private static byte[] getIv() {
        String encodedIv = SecurePreferences.getValue(SecurityKeys.ENCRYPTION_IV);
        return Base64.decode(encodedIv, Base64.DEFAULT);
    }

    /**
     * With 2048-bit RSA and PKCS#1 v1.5 padding, one block holds at most 256 - 11 = 245 bytes,
     * well above the 32-byte AES key that wrapKey encrypts.
     */
    private static KeyGenParameterSpec.Builder keyGenSpecBuilder(String alias) {
        return new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setKeySize(2048)
                .setRandomizedEncryptionRequired(true);
    }

    /**
     * Opened lazily and cached. load(null) must run before an AndroidKeyStore instance can be
     * queried.
     */
    private static KeyStore getKeyStore() throws GeneralSecurityException, IOException {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
        }
        return keyStore;
    }

    private static Key deriveKey(String passcode) throws GeneralSecurityException {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 65536 iterations of PBKDF2-HMAC-SHA256 over the stored salt give 256 bits, used directly
        // as the AES key. The same passcode and salt always give the same key.
        PBEKeySpec spec = new PBEKeySpec(passcode.toCharArray(), getOrCreateSalt(), 65536, 256);
        SecretKey secretKey = keyFactory.generateSecret(spec);
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }

    /**
     * Creates 16 random bytes on first use and stores them Base64-encoded. Both branches then
     * decode from the stored string, so callers get the persisted salt.
     */
    private static byte[] getOrCreateSalt() {
        SecurityKeys saltKey = SecurityKeys.ENCRYPTION_SALT;
        String encodedSalt = SecurePreferences.getValue(saltKey);
        byte[] salt;
        if (encodedSalt == null) {
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);

            encodedSalt = Base64.encodeToString(salt, Base64.DEFAULT);
            SecurePreferences.putString(saltKey, encodedSalt);
        }
        return Base64.decode(encodedSalt, Base64.DEFAULT);
    }

    public static boolean supportsSecureHardware() {
        // The cached value is lazily primed after the first function call.
        // Synchronized so the probe runs only once on a multi-threaded environment.
        synchronized (lock) {
            if (secureHardwareSupported != null) {
                return secureHardwareSupported.get();
            }
            try {
                // The probe uses a throwaway alias without user authentication so the real
                // biometric key is never touched. The finally block deletes the alias whether or
                // not generation succeeded.
                KeyPair keyPair = createKeyPair(BIOMETRIC_KEY_ALIAS + "#supportsSecureHardware", false);
                PrivateKey privateKey = keyPair.getPrivate();
                KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), PROVIDER);
                KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
                secureHardwareSupported = new AtomicBoolean(keyInfo.isInsideSecureHardware());
            } catch (Throwable t) {
                // Any failure, whether in key generation or in the KeyInfo lookup, is cached as no
                // secure hardware and never retried.
                secureHardwareSupported = new AtomicBoolean(false);
            } finally {
                deleteKeyAlias(BIOMETRIC_KEY_ALIAS + "#supportsSecureHardware");
            }
            return secureHardwareSupported.get();
        }
    }

    private static void deleteKeyAlias(String alias) {
        try {
            KeyStore keyStore = getKeyStore();
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias);
            }
        } catch (GeneralSecurityException | IOException ex) {
            // Deletion failures are ignored.
        }
    }

    private static PrivateKey getPrivateKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = getKeyStore();
        // The private key never leaves the keystore. Because the key requires user authentication,
        // a cipher built on it decrypts only after the biometric prompt authenticates it.
        KeyStore.Entry entry = keyStore.getEntry(BIOMETRIC_KEY_ALIAS, null);
        return ((KeyStore.PrivateKeyEntry)entry).getPrivateKey();
    }

    /**
     * The pair is created on demand, with user authentication required, when a key is wrapped and
     * no pair exists yet.
     */
    private static PublicKey getPublicKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = getKeyStore();
        if (keyStore.containsAlias(BIOMETRIC_KEY_ALIAS)) {
            return keyStore.getCertificate(BIOMETRIC_KEY_ALIAS).getPublicKey();
        } else {
            // Generate a key pair for encryption
            return createKeyPair(BIOMETRIC_KEY_ALIAS, true).getPublic();
        }
    }

    /**
     * Wrapping uses only the public key, which needs no user authentication, so biometric
     * registration can store the key without showing a prompt.
     */
    private static void wrapKey(Key key) throws GeneralSecurityException, IOException {
        // Wrap the AES key with the RSA public key
        Cipher inputCipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        inputCipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        byte[] encodedKey = inputCipher.doFinal(key.getEncoded());
        SecurePreferences.putString(SecurityKeys.ENCRYPTION_KEY, Base64.encodeToString(encodedKey, Base64.DEFAULT));
    }

    private static void storeIv(byte[] iv) {
        String encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
        SecurePreferences.putString(SecurityKeys.ENCRYPTION_IV, encodedIv);
    }
}
