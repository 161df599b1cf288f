/*
 * Checks FingerprintPasscodeManager.generateAndEncrypt. The bytes it returns must decrypt with
 * CryptoUtil under a password made from the Android id followed by the customer id, using the
 * PASSWORD_ENCRYPTION_* keys and the older scheme. The customer id must also be kept in
 * FINGERPRINT_PASSCODE as Base64 text that the RSA private key under the fingerprint alias
 * decrypts with OAEP. AndroidKeyStoreProvider is installed before each test, ahead of the key
 * store use below.
 */
package app.auth.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import crypto.CryptoUtil;
import devicekeystore.AndroidKeyStoreProvider;
import preferences.PreferenceKey;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class FingerprintPasscodeManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
    }

    private byte[] decryptPasscode(String username, byte[] encrypted, boolean newEncryption) throws Exception {
        // The password is the Android id with the username appended, for example the id followed
        // by "C9". The flag passes through CryptoUtil's choice between its older and newer scheme.
        return CryptoUtil.decrypt(SecurityTypeManager.getAndroidId(app) + username, encrypted,
                PreferenceKey.PASSWORD_ENCRYPTION_SALT, PreferenceKey.PASSWORD_ENCRYPTION_ITERATIONS,
                PreferenceKey.PASSWORD_ENCRYPTION_IV, PreferenceKey.PASSWORD_ENCRYPTION_AES_LENGTH, newEncryption);
    }

    @Test
    public void generateAndEncryptKeepsThePasscodeForItsUserAndTheCustomerForTheFingerprintKey() throws Exception {
        byte[] passcode = "1357".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = FingerprintPasscodeManager.INSTANCE.generateAndEncrypt(app, "C9", passcode);

        assertArrayEquals(passcode, decryptPasscode("C9", encrypted, false));
        // Using "C8" instead of "C9" changes the password, so the same bytes have to fail with
        // CryptoException.
        assertThrows(CryptoUtil.CryptoException.class, () -> decryptPasscode("C8", encrypted, false));
        // The right user with the newer scheme also has to fail, which shows the bytes were
        // produced with the older one.
        assertThrows(CryptoUtil.CryptoException.class, () -> decryptPasscode("C9", encrypted, true));

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        // The OAEP settings here use SHA-256 for the digest and SHA-1 for MGF1. The decryption
        // succeeds only if these match the ones used to encrypt.
        cipher.init(Cipher.DECRYPT_MODE, (PrivateKey) keyStore.getKey("dorrifen_fingerprint_key_alias", null),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        // The preference holds Base64 text written with DEFAULT flags. It is decoded before the
        // RSA decryption.
        byte[] customerId = cipher.doFinal(
                Base64.decode(PreferenceStore.getString(PreferenceKey.FINGERPRINT_PASSCODE, null), Base64.DEFAULT));
        assertEquals("C9", new String(customerId, StandardCharsets.UTF_8));
    }
}
