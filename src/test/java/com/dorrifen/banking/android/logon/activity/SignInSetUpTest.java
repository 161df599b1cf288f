/*
 * Runs the sign-in set-up screens end to end against a local CredentialServer. These are the
 * options list in SimplifiedLogonIntroductionActivity, PIN entry in PasscodeSetupActivity, the
 * fingerprint terms dialog and NoFingerprintActivity. Tests tap list rows, PIN keys and buttons,
 * and switch fingerprint support or the network on and off through shadows. Where the screens make
 * network calls, the tests wait on the main looper for the replies. They then assert on started
 * intents, result codes and which PreferenceStore keys were written or removed. System properties
 * set here are cleared afterwards, so each test starts from the same switches.
 */
package com.dorrifen.banking.android.logon.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.dorrifen.silverfuel.SilverFuel;
import org.dorrifen.silverfuel.object.RequestDataResponse;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityTypeManager;
import app.dialog.AlertDialogFragment;
import credentialserver.CredentialServer;
import crypto.CryptoUtil;
import preferences.PreferenceKey;
import res.DialogResources;
import res.LayoutIds;
import res.ViewIds;
import storage.PreferenceStore;

/** The sign-in set-up screens, started after the banking sign-in left its temporary values. */
@RunWith(RobolectricTestRunner.class)
public class SignInSetUpTest {

    /**
     * Saved as the temporary password before each test; the PIN test later gets it back from the
     * server and compares the bytes.
     */
    private static final String PASSWORD = "pa55word";
    private static CredentialServer server;
    private Context app;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server take a free port. Its URL is published through the
        // silverfuel.host property for the whole class.
        server = CredentialServer.start(0);
        System.setProperty("silverfuel.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so the property does not outlast this class.
        System.clearProperty("silverfuel.host");
        server.stop();
    }

    /** What the banking sign-in leaves: the customer id encrypted under the device id, and the password. */
    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes getAndroidId, and so the encryption key, the same in the test
        // and in the screens.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Encrypted with whichever scheme the passcode manager currently reports, so the screens
        // can open it with the same flag.
        byte[] id = CryptoUtil.encrypt(SecurityTypeManager.getAndroidId(app), "customer-1".getBytes(StandardCharsets.UTF_8),
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT, PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS,
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV, PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH,
                FingerprintPasscodeManager.INSTANCE.isNewEncryption());
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID_TEMP, Base64.encodeToString(id, Base64.NO_WRAP));
        PreferenceStore.putString(PreferenceKey.CUSTOMER_PASSWORD_TEMP, PASSWORD);
        // Both null, so every test starts with no security type saved; the failing-server test
        // relies on this when it expects PREF_SECURITY_TYPE to be null.
        SecurityTypeManager.INSTANCE.saveSecurityTypes(null, null);
    }

    /** Runs the main looper (where Volley answers) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of idle plus a 10 ms sleep, about 20 s, which matches the failure
        // message. The condition is checked once more after the loop, so a success on the last
        // round still passes.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not within 20 s", condition.getAsBoolean());
    }

    private static String savedCustomerId() {
        String saved = PreferenceStore.getString(PreferenceKey.CUSTOMER_ID, null);
        // CUSTOMER_ID holds Base64 text. Decoding it with NO_WRAP and reading it as UTF-8 gives
        // the plain id, or null when the key is not set.
        return saved == null ? null : new String(Base64.decode(saved, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    private static List<String> options(Activity activity) {
        ListView list = activity.findViewById(LayoutIds.OPTIONS_LIST);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String label = ((TextView) row.findViewById(LayoutIds.LABEL_VIEW)).getText().toString();
            // A row whose check view is visible gets a trailing " *", so each expected list shows
            // which option is checked.
            labels.add(row.findViewById(LayoutIds.CHECK_VIEW).getVisibility() == View.VISIBLE ? label + " *" : label);
        }
        return labels;
    }

    private static void choose(Activity activity, int position) {
        ListView list = activity.findViewById(LayoutIds.OPTIONS_LIST);
        // Builds a fresh row view for the click and passes its position, with 0 as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void enterPin(Activity activity, String pin) {
        int[] keys = {LayoutIds.pin_key_0, LayoutIds.pin_key_1, LayoutIds.pin_key_2, LayoutIds.pin_key_3, LayoutIds.pin_key_4,
                LayoutIds.pin_key_5, LayoutIds.pin_key_6, LayoutIds.pin_key_7, LayoutIds.pin_key_8, LayoutIds.pin_key_9};
        for (char digit : pin.toCharArray()) {
            // digit - '0' maps each character '0' to '9' to index 0 to 9, so pin must hold only
            // digits.
            activity.findViewById(keys[digit - '0']).performClick();
        }
    }

    private static void enrolFingerprint(Context context) {
        // Makes fingerprint sign-in look available: hardware is detected, one fingerprint is
        // enrolled and the system feature is declared.
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
    }

    @Test
    public void optionsListOffersTheAllowedOptionsAndCustomerIdChoiceRemovesTheId() {
        // A customer id is already saved; choosing the third row must remove it together with both
        // temporary values.
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID, "b2xk");
        SimplifiedLogonIntroductionActivity activity =
                Robolectric.buildActivity(SimplifiedLogonIntroductionActivity.class).setup().get();
        // With the default switches and no fingerprint, the rows are PIN, password, and customer
        // ID and password, and the last one is checked.
        assertEquals(List.of("4-digit PIN", "Password", "Customer ID and password *"), options(activity));

        choose(activity, 2);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_ID));
        assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_ID_TEMP));
        assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_PASSWORD_TEMP));
        // The chosen type is stored by its name.
        assertEquals("CUSTOMER_ID_AND_PASSWORD", PreferenceStore.getString(PreferenceKey.PREF_SECURITY_TYPE, null));
    }

    @Test
    public void optionsFollowTheSwitchesAndPasswordChoiceSavesTheCustomerId() {
        // Turns the 4-digit PIN option off; with a fingerprint enrolled, the first row becomes
        // Fingerprint. The finally block clears the property for the other tests.
        System.setProperty("login.4digit.enabled", "false");
        try {
            enrolFingerprint(app);
            SimplifiedLogonIntroductionActivity activity =
                    Robolectric.buildActivity(SimplifiedLogonIntroductionActivity.class).setup().get();
            assertEquals(List.of("Fingerprint", "Password", "Customer ID and password *"), options(activity));

            choose(activity, 1);
            assertTrue(activity.isFinishing());
            // Choosing Password saves the decrypted id under CUSTOMER_ID as Base64 text and
            // removes the temporary password.
            assertEquals("customer-1", savedCustomerId());
            assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_PASSWORD_TEMP));
            assertEquals("PASSWORD", PreferenceStore.getString(PreferenceKey.PREF_SECURITY_TYPE, null));
        } finally {
            System.clearProperty("login.4digit.enabled");
        }
    }

    @Test
    public void aCustomerIdThatOnlyTheNewEncryptionOpensIsSavedAfterTheOldOneFails() throws Exception {
        // Starts on the old scheme, then replaces the temporary id with one that only the new
        // scheme opens. Choosing Password must still save the id and leave the manager's
        // new-encryption flag on.
        assertFalse(FingerprintPasscodeManager.INSTANCE.isNewEncryption());
        byte[] id = CryptoUtil.encrypt(SecurityTypeManager.getAndroidId(app), "customer-1".getBytes(StandardCharsets.UTF_8),
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT, PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS,
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV, PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH, true);
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID_TEMP, Base64.encodeToString(id, Base64.NO_WRAP));
        SimplifiedLogonIntroductionActivity activity =
                Robolectric.buildActivity(SimplifiedLogonIntroductionActivity.class).setup().get();
        choose(activity, 1);
        assertEquals("customer-1", savedCustomerId());
        assertTrue(FingerprintPasscodeManager.INSTANCE.isNewEncryption());
    }

    @Test
    public void withoutTheTemporaryValuesTheOptionsListCloses() {
        // Without the temporary password, the options screen finishes as soon as it is set up.
        PreferenceStore.remove(PreferenceKey.CUSTOMER_PASSWORD_TEMP);
        assertTrue(Robolectric.buildActivity(SimplifiedLogonIntroductionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aPinEnteredTwiceIsStoredOnTheServerAndEndsOnTheSuccessScreen() throws Exception {
        PasscodeSetupActivity activity = Robolectric.buildActivity(PasscodeSetupActivity.class).setup().get();
        enterPin(activity, "1234");
        // After a first full PIN the title changes to the confirm prompt.
        assertEquals(activity.getString(DialogResources.TITLE_CONFIRM),
                ((TextView) activity.findViewById(LayoutIds.TITLE_VIEW)).getText().toString());
        enterPin(activity, "1234");
        ShadowActivity shadow = shadowOf(activity);
        // A matching second PIN sends the password to the server, and the success screen starts
        // only after the reply, so the test waits on the looper.
        await(() -> shadow.peekNextStartedActivityForResult() != null);

        Intent success = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SetupSuccessPasscodeActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("PIN", PreferenceStore.getString(PreferenceKey.PREF_SECURITY_TYPE, null));
        // The server keeps the password under the UUID saved in SILVER_FUEL_PASSWORD_UUID. It is
        // fetched back and decrypted with the device id followed by "1234" as the key, so that
        // string must match the PIN entered above.
        String uuid = PreferenceStore.getString(PreferenceKey.SILVER_FUEL_PASSWORD_UUID, null);
        AtomicReference<Object> stored = new AtomicReference<>();
        // Both callbacks write to the same reference, so the wait ends on either outcome.
        SilverFuel.getInstance(app, false, null).requestData(uuid, (response, message) -> stored.set(response), stored::set);
        await(() -> stored.get() != null);
        byte[] password = CryptoUtil.decrypt(SecurityTypeManager.getAndroidId(app) + "1234", ((RequestDataResponse) stored.get()).getData(),
                PreferenceKey.PASSWORD_ENCRYPTION_SALT, PreferenceKey.PASSWORD_ENCRYPTION_ITERATIONS,
                PreferenceKey.PASSWORD_ENCRYPTION_IV, PreferenceKey.PASSWORD_ENCRYPTION_AES_LENGTH,
                FingerprintPasscodeManager.INSTANCE.isNewEncryption());
        assertArrayEquals(PASSWORD.getBytes(StandardCharsets.UTF_8), password);

        // The success screen is built from the same intent. Its primary button finishes it, and
        // its result code is passed back to the PIN screen, which then finishes with RESULT_OK.
        SetupSuccessPasscodeActivity screen = Robolectric.buildActivity(SetupSuccessPasscodeActivity.class, success).setup().get();
        screen.findViewById(LayoutIds.PRIMARY_BUTTON).performClick();
        assertTrue(screen.isFinishing());
        shadow.receiveResult(success, shadowOf(screen).getResultCode(), null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void aDifferentSecondPinShowsTheErrorAndStartsOverAndCancelReturnsCanceled() {
        PasscodeSetupActivity activity = Robolectric.buildActivity(PasscodeSetupActivity.class).setup().get();
        enterPin(activity, "1234");
        // A different second PIN shows the error and returns to the create title. The next four
        // digits count as a new first entry, so the confirm title comes back and no screen has
        // been started.
        enterPin(activity, "5678");
        assertEquals(View.VISIBLE, activity.findViewById(LayoutIds.pin_error_text).getVisibility());
        assertEquals(activity.getString(DialogResources.TITLE_CREATE),
                ((TextView) activity.findViewById(LayoutIds.TITLE_VIEW)).getText().toString());
        enterPin(activity, "5678");
        assertEquals(activity.getString(DialogResources.TITLE_CONFIRM),
                ((TextView) activity.findViewById(LayoutIds.TITLE_VIEW)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        // At this step the primary button cancels set-up with RESULT_CANCELED.
        activity.findViewById(LayoutIds.PRIMARY_BUTTON).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void acceptedFingerprintTermsRegisterAndKeepTheCustomerIdAfterTheSuccessScreen() throws Exception {
        enrolFingerprint(app);
        SimplifiedLogonIntroductionActivity activity =
                Robolectric.buildActivity(SimplifiedLogonIntroductionActivity.class).setup().get();
        choose(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Fingerprint shows a dialog tagged fingerprint-terms. Accepting it leads, after
        // a network wait, to the fingerprint success screen.
        View terms = activity.findDialogFragment("fingerprint-terms").getDialog().getWindow().getDecorView();
        terms.findViewById(ViewIds.positiveButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivityForResult() != null);

        Intent success = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SetupSuccessFingerprintActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("BIOMETRIC", PreferenceStore.getString(PreferenceKey.PREF_SECURITY_TYPE, null));
        assertEquals("FINGERPRINT", PreferenceStore.getString(PreferenceKey.PREF_BIOMETRIC_TYPE, null));
        // Once the success screen reports OK, the activity finishes, with the plain id saved and
        // the temporary one removed.
        shadow.receiveResult(success, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals("customer-1", savedCustomerId());
        assertFalse(PreferenceStore.contains(PreferenceKey.CUSTOMER_ID_TEMP));
    }

    @Test
    public void noFingerprintScreenOpensSettingsAndReturnsOkOnceOneIsEnrolled() {
        NoFingerprintActivity activity = Robolectric.buildActivity(NoFingerprintActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(LayoutIds.SETTINGS_BUTTON).performClick();
        // The settings button opens the system security settings.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        enrolFingerprint(activity);
        // Resuming after a fingerprint has been enrolled makes the screen finish with RESULT_OK.
        activity.onResume();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutANetworkThePinSetUpShowsTheNoConnectionDialogAndStartsOver() {
        PasscodeSetupActivity activity = Robolectric.buildActivity(PasscodeSetupActivity.class).setup().get();
        // With no active network, the matching PIN entries show the connection-error dialog, and
        // the title returns to the create prompt.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        enterPin(activity, "1234");
        enterPin(activity, "1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDialogShowing("connection-error"));
        assertEquals(activity.getString(DialogResources.TITLE_CREATE),
                ((TextView) activity.findViewById(LayoutIds.TITLE_VIEW)).getText().toString());
    }

    @Test
    public void aFailingServerShowsTheErrorDialogAndStartsOver() throws Exception {
        // Started and stopped at once, so its URL points where no server is now running.
        CredentialServer down = CredentialServer.start(0);
        down.stop();
        SilverFuel silverFuel = SilverFuel.getInstance(app, false, null);
        // The shared client is pointed at that URL directly; the finally block points it back at
        // the class server for later tests.
        silverFuel.setHost(down.url());
        try {
            PasscodeSetupActivity activity = Robolectric.buildActivity(PasscodeSetupActivity.class).setup().get();
            enterPin(activity, "1234");
            enterPin(activity, "1234");
            await(() -> activity.isDialogShowing("silver-fuel-error"));
            // After the error the progress dialog is gone and no security type has been saved.
            assertFalse(activity.isDialogShowing("progress_dialog_tag"));
            assertNull(PreferenceStore.getString(PreferenceKey.PREF_SECURITY_TYPE, null));
        } finally {
            silverFuel.setHost(server.url());
        }
    }
}
