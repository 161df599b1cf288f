/*
 * Derives an AES key from the text key with PBKDF2 and runs AES-GCM with a 128-bit tag through one
 * shared run method, in both directions. encrypt picks the parameters and writes them to the
 * preference store after the cipher succeeds. decrypt must be given the same four keys, so that it
 * reads back the same salt and IV. Each encrypt overwrites the stored parameters, so under a given
 * set of keys only the latest ciphertext can be decrypted.
 */
package crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import preferences.PreferenceKey;
import storage.PreferenceStore;

/**
 * AES-GCM under a PBKDF2 key made from a text key. encrypt makes a fresh salt and IV and stores
 * them, with the iteration count and key length, under the four preference keys it is given;
 * decrypt reads them back from the same keys. The new encryption derives with HMAC-SHA256, the old
 * one with HMAC-SHA1.
 */
public final class CryptoUtil {

    /**
     * Number of PBKDF2 rounds written with each encryption; also the fallback when no count is
     * stored.
     */
    private static final int ITERATIONS = 10000;
    /**
     * Length of the derived key in bits, giving AES-256; also the fallback on decrypt.
     */
    private static final int AES_LENGTH = 256;

    private CryptoUtil() {
    }

    public static byte[] encrypt(String key, byte[] data, PreferenceKey saltKey, PreferenceKey iterationsKey,
                                 PreferenceKey ivKey, PreferenceKey aesLengthKey, boolean newEncryption)
            throws CryptoException {
        // A 16-byte salt and a 12-byte IV, the usual GCM nonce size. Both are new on each call, so
        // a key and IV pair is not reused.
        byte[] salt = randomBytes(16);
        byte[] iv = randomBytes(12);
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, key, data, salt, ITERATIONS, AES_LENGTH, iv, newEncryption);
        // The parameters are stored only after run returns, so a failed encryption leaves the
        // earlier ones in place.
        PreferenceStore.putString(saltKey, Base64.encodeToString(salt, Base64.NO_WRAP));
        PreferenceStore.putInt(iterationsKey, ITERATIONS);
        PreferenceStore.putString(ivKey, Base64.encodeToString(iv, Base64.NO_WRAP));
        PreferenceStore.putInt(aesLengthKey, AES_LENGTH);
        return encrypted;
    }

    public static byte[] decrypt(String key, byte[] data, PreferenceKey saltKey, PreferenceKey iterationsKey,
                                 PreferenceKey ivKey, PreferenceKey aesLengthKey, boolean newEncryption)
            throws CryptoException {
        String salt = PreferenceStore.getString(saltKey, null);
        String iv = PreferenceStore.getString(ivKey, null);
        // Without the salt or the IV the key cannot be derived again, so this fails before any
        // cipher work is done.
        if (salt == null || iv == null) {
            throw new CryptoException("No key parameters stored");
        }
        // The stored iteration count and key length are used over the constants, so data encrypted
        // under other values still decrypts. When they are missing, 10000 and 256 are used.
        return run(Cipher.DECRYPT_MODE, key, data, Base64.decode(salt, Base64.NO_WRAP),
                PreferenceStore.getInt(iterationsKey, ITERATIONS), PreferenceStore.getInt(aesLengthKey, AES_LENGTH),
                Base64.decode(iv, Base64.NO_WRAP), newEncryption);
    }

    private static byte[] run(int mode, String key, byte[] data, byte[] salt, int iterations, int aesLength,
                              byte[] iv, boolean newEncryption) throws CryptoException {
        // Checked here so that both directions fail with CryptoException instead of a
        // NullPointerException from toCharArray.
        if (key == null || data == null) {
            throw new CryptoException("No key or no data");
        }
        try {
            // The flag picks the PRF and must match on both sides. Data encrypted with the SHA-256
            // derivation gives a different key under SHA-1 and fails the tag check.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(
                    newEncryption ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1");
            byte[] keyBytes = factory.generateSecret(
                    new PBEKeySpec(key.toCharArray(), salt, iterations, aesLength)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. On decrypt, a wrong key, salt or IV, or changed
            // data, fails the tag check in doFinal.
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Every JCA failure, a bad tag included, comes out as CryptoException, so callers
            // handle a single type.
            throw new CryptoException(e);
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Any failure to encrypt or decrypt, a wrong key included.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String message) {
            super(message);
        }

        public CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
