// Stands in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have.
// A software key store: keys generated from a KeyGenParameterSpec are kept in memory for the
// process, by alias. It has no StrongBox, and KeyInfo says its keys are not inside secure hardware
// unless the system property devicekeystore.secureHardware is "true" (a device that has it).
package devicekeystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    public static final String SECURE_HARDWARE_PROPERTY = "devicekeystore.secureHardware";

    /** The device's keys, by alias. */
    private static final Map<String, StoredKey> KEYS = new ConcurrentHashMap<>();

    /**
     * Registers only the key store, RSA key pairs, AES keys and a KeyFactory for KeyInfo. The
     * Android Keystore provider also serves EC key pairs, HMAC keys and a SecretKeyFactory, so
     * asking this provider for those throws NoSuchAlgorithmException.
     */
    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Device key store stand-in");
        putService(new Engine(this, "KeyStore", NAME, Store::new));
        putService(new Engine(this, "KeyPairGenerator", KeyProperties.KEY_ALGORITHM_RSA, RsaGenerator::new));
        putService(new Engine(this, "KeyGenerator", KeyProperties.KEY_ALGORITHM_AES, AesGenerator::new));
        putService(new Engine(this, "KeyFactory", KeyProperties.KEY_ALGORITHM_RSA, InfoFactory::new));
    }

    /** Registers the provider once (again if one from another class loader is registered). */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreProvider.class) {
            return;
        }
        if (present != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private static boolean insideSecureHardware() {
        return Boolean.getBoolean(SECURE_HARDWARE_PROPERTY);
    }

    private static final class Engine extends Service {
        private final Supplier<Object> factory;

        Engine(Provider provider, String type, String algorithm, Supplier<Object> factory) {
            super(provider, type, algorithm, factory.getClass().getName(), null, null);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return factory.get();
        }
    }

    private static final class StoredKey {
        final Key key;
        final Certificate certificate;
        final KeyGenParameterSpec spec;
        final int keySize;
        final Date created = new Date();

        StoredKey(Key key, PublicKey publicKey, KeyGenParameterSpec spec, int keySize) {
            this.key = key;
            this.certificate = publicKey == null ? null : new KeyCertificate(publicKey);
            this.spec = spec;
            this.keySize = keySize;
        }
    }

    /** Carries the public key of a generated pair; the stand-in signs nothing. */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the encoding of the public key alone, not a DER X.509 certificate. Nor is
            // this object an X509Certificate, unlike the certificates that the device key store
            // hands out for its key pairs.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            throw new SignatureException("Unsigned stand-in certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("Unsigned stand-in certificate");
        }

        @Override
        public String toString() {
            return "Certificate of " + publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : stored.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : stored.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            StoredKey stored = KEYS.get(alias);
            return stored == null ? null : stored.created;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            StoredKey stored = KEYS.get(alias);
            if (stored == null) {
                return null;
            }
            return stored.key instanceof PrivateKey
                    ? new KeyStore.PrivateKeyEntry((PrivateKey) stored.key, new Certificate[]{stored.certificate})
                    : new KeyStore.SecretKeyEntry((SecretKey) stored.key);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("The stand-in only holds keys it generated");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("The stand-in only holds keys it generated");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("The stand-in only holds keys it generated");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, StoredKey> entry : KEYS.entrySet()) {
                if (cert.equals(entry.getValue().certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The device key store cannot be written out");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("The device key store loads from no stream");
            }
        }
    }

    private static KeyGenParameterSpec checkSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
        }
        return (KeyGenParameterSpec) params;
    }

    private static int keySize(KeyGenParameterSpec spec, int defaultSize) {
        if (spec == null) {
            throw new IllegalStateException("Not initialised with a KeyGenParameterSpec");
        }
        if (spec.isStrongBoxBacked()) {
            throw new StrongBoxUnavailableException("This device has no StrongBox");
        }
        return spec.getKeySize() > 0 ? spec.getKeySize() : defaultSize;
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("A KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            spec = checkSpec(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            int size = keySize(spec, 2048);
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
                generator.initialize(size);
                KeyPair pair = generator.generateKeyPair();
                // The pair is an ordinary software key pair from the default RSA provider. Its
                // private key exports its bytes through getEncoded, where an Android Keystore key
                // returns null, and the spec's purposes, paddings, digests and authentication
                // rules are not enforced when the key is used.
                KEYS.put(spec.getKeystoreAlias(), new StoredKey(pair.getPrivate(), pair.getPublic(), spec, size));
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            spec = checkSpec(params);
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            int size = keySize(spec, 128);
            byte[] material = new byte[size / 8];
            new SecureRandom().nextBytes(material);
            // A SecretKeySpec exposes the raw key bytes through getEncoded, unlike an Android
            // Keystore secret key. Uses of the key are not held to the spec's purposes, block
            // modes or authentication rules.
            SecretKey key = new SecretKeySpec(material, KeyProperties.KEY_ALGORITHM_AES);
            KEYS.put(spec.getKeystoreAlias(), new StoredKey(key, null, spec, size));
            return key;
        }
    }

    /** Answers KeyInfo for the keys this store generated. */
    public static final class InfoFactory extends KeyFactorySpi {
        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpec)) {
                throw new InvalidKeySpecException("Only KeyInfo is supported");
            }
            for (StoredKey stored : KEYS.values()) {
                if (stored.key.equals(key)) {
                    return keySpec.cast(keyInfo(stored));
                }
            }
            throw new InvalidKeySpecException("Not a key of this key store");
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are only generated in this key store");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keys are only generated in this key store");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("Keys are only generated in this key store");
        }
    }

    private static KeyInfo keyInfo(StoredKey stored) {
        KeyGenParameterSpec spec = stored.spec;
        boolean secure = insideSecureHardware();
        return new KeyInfo(spec.getKeystoreAlias(), secure, KeyProperties.ORIGIN_GENERATED, stored.keySize,
                spec.getKeyValidityStart(), spec.getKeyValidityForOriginationEnd(),
                spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(), spec.getEncryptionPaddings(),
                spec.getSignaturePaddings(), spec.isDigestsSpecified() ? spec.getDigests() : new String[0],
                spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(),
                secure && spec.isUserAuthenticationRequired(), spec.isUserAuthenticationValidWhileOnBody(),
                spec.isUnlockedDeviceRequired(), spec.isUserPresenceRequired(),
                spec.isInvalidatedByBiometricEnrollment(), spec.isUserConfirmationRequired(),
                secure ? KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT : KeyProperties.SECURITY_LEVEL_SOFTWARE,
                spec.getMaxUsageCount());
    }
}
