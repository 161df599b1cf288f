/*
 * Drives the simplified sign-in native module through registration, logon, PIN attempt counting,
 * restricted-device wiping and clearing. Setup starts the fake device from SignInDevice, builds
 * the activity and a resumed ReactApplicationContext, then picks SimplifiedSignInService out of
 * the package's modules and initializes it. Helpers wrap each module call in a ResultPromise and
 * return it or its settled value. Tests compare these with maps built by SignInDevice.map, and the
 * fingerprint helper idles the main looper so the prompt dialog appears before the test drives it.
 */
package au.com.bt.panorama.reactnative.modules;

import static app.biometric.SignInDevice.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Map;

import app.auth.model.SecurityType;
import app.auth.model.SecurityTypeManager;
import app.biometric.SecurePreferences;
import app.biometric.SignInDevice;
import app.biometric.SignInDevice.ResultPromise;
import au.com.bt.panorama.MainActivity;
import au.com.bt.panorama.R;
import preferences.PreferenceKey;
import reactpackage.AppReactPackage;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SimplifiedSignInServiceTest {

    private Application app;
    private ReactApplicationContext reactContext;
    private SimplifiedSignInService module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device is prepared before the activity is built, so the activity and the module both
        // start on it.
        SignInDevice.start(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        for (NativeModule nativeModule : new AppReactPackage().createNativeModules(reactContext)) {
            if (nativeModule instanceof SimplifiedSignInService) {
                module = (SimplifiedSignInService) nativeModule;
            }
        }
        // If the package offered no such module this throws NullPointerException, so setup needs
        // the module present.
        module.initialize();
    }

    private Map<String, Object> authState() {
        ResultPromise promise = new ResultPromise();
        module.getAuthState(promise);
        return promise.map();
    }

    private ResultPromise register(String method, Object... params) {
        ResultPromise promise = new ResultPromise();
        // params alternate key and value: ("username", "C1", "pin", "1234") gives a two-entry map.
        JavaOnlyMap map = JavaOnlyMap.of(params);
        switch (method) {
            case "PIN": module.registerPasscodeLogonWithSecret(map, promise); break;
            case "BIOMETRICS": module.registerBiometricsLogonWithSecret(map, promise); break;
            case "PASSWORD": module.registerPasswordLogonWithSecret(map, promise); break;
            // Any other method name, such as "update", goes to updateSecret.
            default: module.updateSecret(map, promise);
        }
        return promise;
    }

    private ResultPromise passcodeLogon(String pin) {
        ResultPromise promise = new ResultPromise();
        module.passcodeLogonWithSecret(JavaOnlyMap.of("pin", pin), promise);
        return promise;
    }

    private ResultPromise startBiometricsLogon() {
        ResultPromise promise = new ResultPromise();
        module.biometricsLogonWithSecret(promise);
        // Idling lets the fingerprint dialog show before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    private Object customerNumber() {
        ResultPromise promise = new ResultPromise();
        module.getCustomerNumber(promise);
        // Gives the resolved value; the tests expect null once the sign-in details are gone.
        return promise.value;
    }

    @Test
    public void getAuthStateAnswersTheDeviceAndTheLoginOption() {
        // An enrolled finger makes touch ID and biometrics report available; with nothing
        // registered the option is DEFAULT.
        SignInDevice.enrolFinger(app);
        assertEquals(map("success", true, "simplifiedSignInArchitecture", "SECURE_ENCLAVE",
                "touchIdAvailable", true, "faceIdAvailable", false, "biometricsAvailable", true,
                "loginOption", "DEFAULT"), authState());

        register("PIN", "username", "C1", "secret", "s", "pin", "1234");
        assertEquals("PIN", authState().get("loginOption"));
    }

    @Test
    public void getAuthStateOnARestrictedDeviceWipesEverySignInDetail() {
        register("PIN", "username", "C1", "secret", "s", "pin", "1234");
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID, "C1");
        PreferenceStore.putString(PreferenceKey.FINGERPRINT_PASSCODE, "f");
        app.getSharedPreferences("SilverFuelPreference", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        // Build tags that contain test-keys make the next getAuthState answer RESTRICTED and wipe
        // the details stored above.
        ShadowBuild.setTags("release-keys,test-keys");

        // The restricted answer carries only success and loginOption, without the device fields.
        assertEquals(map("success", true, "loginOption", "RESTRICTED"), authState());

        assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_ID));
        assertFalse(PreferenceStore.contains(PreferenceKey.FINGERPRINT_PASSCODE));
        assertTrue(app.getSharedPreferences("SilverFuelPreference", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(customerNumber());
        // With plain release-keys the option drops back to DEFAULT, and the PIN no longer unlocks
        // a secret, because the wipe also removed the registration.
        ShadowBuild.setTags("release-keys");
        assertEquals("DEFAULT", authState().get("loginOption"));
        assertEquals(map(), passcodeLogon("1234").map());
    }

    @Test
    public void getAuthStateOnSilverFuelAnswersEveryEnabledSecurityType() {
        // With SILVER_FUEL stored as the architecture, the login option follows
        // SecurityTypeManager instead of the module's own registration.
        SecurePreferences.putString(SecurityKeys.SSI_ARCHITECTURE, SecureStorageType.SILVER_FUEL.name());
        try {
            SecurityTypeManager.INSTANCE.setSecurityType(SecurityType.CUSTOMER_ID_AND_PASSWORD);
            assertEquals("DEFAULT", authState().get("loginOption"));
            SecurityTypeManager.INSTANCE.setSecurityType(SecurityType.PIN);
            assertEquals("PIN", authState().get("loginOption"));
            assertEquals("SILVER_FUEL", authState().get("simplifiedSignInArchitecture"));
        } finally {
            // SecurityTypeManager.INSTANCE outlives the test, so it is reset even when an
            // assertion fails.
            SecurityTypeManager.INSTANCE.setSecurityType(null);
        }
    }

    @Test
    public void passcodeLogonGivesTheSecretForTheRightPinAndCountsWrongOnes() {
        assertEquals(map("success", true), register("PIN", "username", "C1", "secret", "token-1", "pin", "1234").map());

        // The right PIN answers username and secret; a wrong PIN answers an empty map rather than
        // rejecting.
        assertEquals(map("username", "C1", "secret", "token-1"), passcodeLogon("1234").map());
        assertEquals(map(), passcodeLogon("9999").map());
        assertEquals(map(), passcodeLogon("0000").map());

        ResultPromise attempts = new ResultPromise();
        module.getVerifyPinAttemptsWithSecret(attempts);
        // The count is 2 after the two wrong PINs that followed the right one.
        assertEquals(2, attempts.value);
        ResultPromise reset = new ResultPromise();
        module.resetVerifyPinAttemptsWithSecret(reset);
        assertEquals(true, reset.value);
        attempts = new ResultPromise();
        // The reset is read back through the variant without the Secret suffix, which reports 0.
        module.getVerifyPinAttempts(attempts);
        assertEquals(0, attempts.value);
    }

    @Test
    public void biometricsLogonShowsTheDialogAndGivesTheSecretForARecognisedFinger() {
        ShadowFingerprintManager fingerprints = SignInDevice.enrolFinger(app);
        assertEquals(map("success", true), register("BIOMETRICS", "username", "C2", "secret", "token-2").map());

        ResultPromise logon = startBiometricsLogon();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // settled stays 0 while the prompt is open; the promise settles only after the shadow
        // reports success and the looper idles.
        assertEquals(0, logon.settled);

        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(map("username", "C2", "secret", "token-2"), logon.map());
    }

    @Test
    public void biometricsLogonRejectsWhenTheDialogIsCancelled() {
        SignInDevice.enrolFinger(app);
        register("BIOMETRICS", "username", "C2", "secret", "token-2");
        ResultPromise logon = startBiometricsLogon();

        // Tapping the dialog's cancel button rejects at once, with no idle needed, with code 500
        // and BIOMETRY_CANCELLED.
        ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_cancel).performClick();
        assertEquals(1, logon.settled);
        assertEquals("500", logon.code);
        assertEquals("BIOMETRY_CANCELLED", logon.message);
    }

    @Test
    public void registerBiometricsRejectsWithoutBiometrics() {
        // No finger is enrolled in this test, so biometric registration is rejected.
        ResultPromise registered = register("BIOMETRICS", "username", "C2", "secret", "token-2");
        assertEquals("500", registered.code);
        assertEquals("BIOMETRY_NOT_AVAILABLE", registered.message);
    }

    @Test
    public void passwordUpdateSecretCustomerNumberAndClear() {
        SignInDevice.enrolFinger(app);
        // Password registration needs only the username, which then becomes the customer number.
        assertEquals(map("success", true), register("PASSWORD", "username", "C3").map());
        assertEquals("PASSWORD", authState().get("loginOption"));
        assertEquals("C3", customerNumber());

        // The lower-case login option pin is accepted here.
        assertEquals(map("success", true),
                register("update", "loginOption", "pin", "username", "C3", "secret", "t3", "pin", "1111").map());
        assertEquals(map("username", "C3", "secret", "t3"), passcodeLogon("1111").map());
        assertEquals(map("success", true),
                register("update", "loginOption", "BIOMETRICS", "username", "C3", "secret", "t4").map());
        assertEquals("BIOMETRICS", authState().get("loginOption"));
        // Switching to PASSWORD through updateSecret is rejected with code 500.
        ResultPromise password = register("update", "loginOption", "PASSWORD", "username", "C3");
        assertEquals(1, password.settled);
        assertEquals("500", password.code);

        ResultPromise cleared = new ResultPromise();
        // Clearing returns the option to DEFAULT and removes the customer number.
        module.clearSimplifedLogon(cleared);
        assertEquals(map("success", true), cleared.map());
        assertEquals("DEFAULT", authState().get("loginOption"));
        assertNull(customerNumber());
    }

    @Test
    public void pausingTheHostCancelsTheRunningPrompt() {
        SignInDevice.enrolFinger(app);
        register("BIOMETRICS", "username", "C2", "secret", "token-2");
        ResultPromise logon = startBiometricsLogon();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Pausing the host dismisses the open prompt and rejects the logon as cancelled.
        reactContext.onHostPause();
        assertFalse(dialog.isShowing());
        assertEquals("BIOMETRY_CANCELLED", logon.message);
    }
}
