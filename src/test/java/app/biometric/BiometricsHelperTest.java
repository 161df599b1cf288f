/*
 * Runs BiometricsHelper's fingerprint sign-in under Robolectric, with a shadowed fingerprint
 * manager and a ReactApplicationContext resumed on a real activity. setUp first registers C1 with
 * token-1 for biometric sign-in, so a recognised finger should resolve with those credentials.
 * Each test starts the flow, makes the shadow report a failure, a success or no enrolled finger,
 * idles the main looper so that posted work runs, and then inspects the shown dialog and the
 * ResultPromise.
 */
package app.biometric;

import static app.biometric.SignInDevice.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.auth.model.BiometricType;
import app.biometric.SignInDevice.ResultPromise;
import au.com.bt.panorama.R;

@RunWith(RobolectricTestRunner.class)
public class BiometricsHelperTest {

    private Application app;
    private ReactApplicationContext reactContext;
    private ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignInDevice.start(app);
        fingerprints = SignInDevice.enrolFinger(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        reactContext = new ReactApplicationContext(activity);
        // This makes the activity the context's current one before any dialog is requested.
        reactContext.onHostResume(activity);
        PanoLogonHelper.INSTANCE.registerBiometric("C1", "token-1", new PromiseCallback(new ResultPromise()));
    }

    private ResultPromise startLogon() {
        ResultPromise promise = new ResultPromise();
        BiometricsHelper.instance.startBiometricAuth(reactContext, BiometricType.FINGERPRINT, new PromiseCallback(promise));
        // Idling the main looper runs the work that starting the flow posted, so the dialog exists
        // before a test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    @Test
    public void anUnrecognisedFingerIsShownAndTheNextRecognisedOneUnlocks() {
        ResultPromise logon = startLogon();

        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.fingerprint_auth_failed),
                ((TextView) dialog.findViewById(R.id.fingerprint_title)).getText().toString());
        // A settled count of 0 means one failed attempt left the promise neither resolved nor
        // rejected, so the user can try again.
        assertEquals(0, logon.settled);

        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map("username", "C1", "secret", "token-1"), logon.map());
    }

    @Test
    public void usePasswordRejectsWithOptedPassword() {
        ResultPromise logon = startLogon();

        // The click settles the promise at once, without idling the looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_use_password).performClick();

        assertEquals(1, logon.settled);
        assertEquals("BIOMETRY_OPTED_PASSWORD", logon.message);
    }

    @Test
    public void withoutAnEnrolledFingerNoDialogShowsAndItRejects() {
        // With no enrolled finger the flow is expected to reject with code "500" and
        // BIOMETRY_NOT_AVAILABLE, and to show no dialog.
        fingerprints.setDefaultFingerprints(0);

        ResultPromise logon = startLogon();

        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("500", logon.code);
        assertEquals("BIOMETRY_NOT_AVAILABLE", logon.message);
    }
}
