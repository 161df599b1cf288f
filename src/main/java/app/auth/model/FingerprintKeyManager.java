/*
 * Creates an RSA key pair in the AndroidKeyStore and encrypts a string with its public key,
 * storing the Base64 ciphertext in preferences. generateKey must run first: encryptToBase64 finds
 * the pair through the shared alias and returns null when it is absent. Encryption uses a copy of
 * the public key rebuilt from its X.509 encoding, while the private key stays in the keystore and
 * needs user authentication.
 */
package app.auth.model;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import preferences.PreferenceKey;

import storage.PreferenceStore;

/**
 * Generates the fingerprint RSA key pair in the AndroidKeyStore and stores a value encrypted
 * with its public key in the preferences.
 */

public class FingerprintKeyManager {

  private static final String TAG = "e";

  private static final String KEY_ALIAS = "dorrifen_fingerprint_key_alias";

  public static void generateKey(String customerId)
      throws NoSuchProviderException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException, KeyStoreException,
      CertificateException, IOException, NoSuchPaddingException,
      UnrecoverableEntryException, InvalidKeyException, SignatureException, InvalidKeySpecException {
    KeyStore keyStore;
    KeyPairGenerator keyPairGenerator;
    Calendar startDate;
    Calendar endDate;

    keyStore = KeyStore.getInstance("AndroidKeyStore");
    // An AndroidKeyStore instance must be loaded before use; no stream or password applies to it.
    keyStore.load(null);

    keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
    startDate = Calendar.getInstance();
    endDate = Calendar.getInstance();
    // Certificate validity runs from now to the same moment one year later.
    endDate.add(Calendar.YEAR, 1);

    // The pair may only encrypt and decrypt with OAEP padding and SHA-256 or SHA-512 digests;
    // setUserAuthenticationRequired makes any use of the private key wait for the user to
    // authenticate.
    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(KEY_ALIAS,
        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
        .setCertificateSerialNumber(BigInteger.valueOf(1337))
        .setCertificateNotBefore(startDate.getTime())
        .setCertificateNotAfter(endDate.getTime())
        .setUserAuthenticationRequired(true)
        .build();
    Log.d(TAG, "Public Key  On Android M or above ");
    keyPairGenerator.initialize(spec);
    // generateKeyPair stores the pair in AndroidKeyStore under KEY_ALIAS; the returned object is
    // only logged.
    KeyPair keyPair = keyPairGenerator.generateKeyPair();
    Log.d(TAG, "Created key " + keyPair.getPublic().toString());
    // The return value is dropped; callers read the ciphertext from FINGERPRINT_PASSCODE. A null
    // result leaves that preference unchanged and raises no exception.
    encryptToBase64(customerId);
  }

  public static String encryptToBase64(final String plainText)
      throws KeyStoreException, UnrecoverableEntryException,
      NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException,
      CertificateException, NoSuchPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException {

    KeyStore ks;
    KeyStore.Entry entry;
    ks = KeyStore.getInstance("AndroidKeyStore");
    ks.load(null);
    // Both early returns below leave FINGERPRINT_PASSCODE untouched.
    entry = ks.getEntry(KEY_ALIAS, null);

    if (entry == null) {
      Log.w(TAG, "No key found under alias: " + KEY_ALIAS);
      Log.w(TAG, "Exiting signData()...");
      return null;
    }

    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
      Log.w(TAG, "Not an instance of a PrivateKeyEntry");
      Log.w(TAG, "Exiting signData()...");
      return null;
    }

    String transformation = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    Cipher inputCipher = Cipher.getInstance(transformation);

    // Encrypt with an unrestricted copy of the stored public key
    PublicKey publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
    // KeyFactory yields an ordinary public key object, so the Cipher encrypts with it rather than
    // with the keystore-backed key.
    PublicKey unrestricted = KeyFactory.getInstance(publicKey.getAlgorithm()).generatePublic(
        new X509EncodedKeySpec(publicKey.getEncoded()));
    // Pins SHA-256 as the main digest and SHA-1 for MGF1; decryption must use the same pair of
    // digests or it fails.
    OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
        PSource.PSpecified.DEFAULT);
    inputCipher.init(Cipher.ENCRYPT_MODE, unrestricted, spec);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
    cipherOutputStream.write(plainText.getBytes("UTF-8"));
    // close() finishes the cipher and flushes the ciphertext into outputStream, so toByteArray
    // must come after it. RSA encrypts a single block here, so the UTF-8 bytes must fit the key's
    // OAEP size limit.
    cipherOutputStream.close();
    // Base64.DEFAULT wraps lines and appends a newline, so whatever decodes the stored value must
    // accept line breaks.
    String encryptedText = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

    PreferenceStore.putString(PreferenceKey.FINGERPRINT_PASSCODE,
        encryptedText);
    Log.d(TAG, " Fingerprint passcode encrypted Text " + encryptedText);
    return encryptedText;
  }
}
