package app.biometric;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import devicekeystore.AndroidKeyStoreProvider;

/** The sign-in side of the test device: its key store (with secure hardware) and fingerprint sensor. */
public final class SignInDevice {

    private SignInDevice() {
    }

    /** Records what a promise is settled with. */
    public static final class ResultPromise implements Promise {
        public Object value;
        public String code;
        public String message;
        public int settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled++;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled++;
        }

        public Map<String, Object> map() {
            assertEquals("settled once", 1, settled);
            return ((ReadableMap) value).toHashMap();
        }
    }

    /**
     * Each test is a new process of the app: the key store is there, the secure preferences are
     * opened, and the secure-hardware answer that KeystoreCipher keeps for the process is asked anew.
     */
    public static void start(Application app) throws Exception {
        AndroidKeyStoreProvider.install();
        System.setProperty(AndroidKeyStoreProvider.SECURE_HARDWARE_PROPERTY, "true");
        SecurePreferences.init(app);
        KeystoreCipher.supportsSecureHardware();
        Field cached = KeystoreCipher.class.getDeclaredField("secureHardwareSupported");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** A fingerprint sensor with one enrolled finger, which counts as a strong biometric. */
    public static ShadowFingerprintManager enrolFinger(Context app) {
        Shadow.<org.robolectric.shadows.ShadowPackageManager>extract(app.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
