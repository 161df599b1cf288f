/*
 * Tests PanoLogonHelper.unlockWithPassword in two cases. A user registered for biometric sign-in
 * who unlocks with a PIN gets exactly one "500 BIOMETRY_FAILED" error. A PIN user on the
 * SilverFuel architecture gets their credentials back and is moved to SECURE_ENCLAVE.
 */
package app.biometric;

import static app.biometric.SignInDevice.map;
import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import au.com.bt.panorama.reactnative.modules.SecureStorageType;
import au.com.bt.panorama.reactnative.modules.SecurityKeys;
import errors.ReportableError;

@RunWith(RobolectricTestRunner.class)
public class PanoLogonHelperTest {

    /** Keeps every outcome, so that a second one shows. */
    private static final class Outcomes implements AuthCallback {
        /**
         * Outcomes records every callback call, so a second success or error would show up as an
         * extra entry.
         */
        final List<Object> outcomes = new ArrayList<>();

        @Override
        public void onSuccess(WritableMap result) {
            // toHashMap turns the result into a plain map that compares by value with
            // SignInDevice.map.
            outcomes.add(result.toHashMap());
        }

        @Override
        public void onError(String errorCode, ReportableError plainError) {
            outcomes.add(errorCode + " " + plainError.getError());
        }
    }

    @Before
    public void setUp() throws Exception {
        SignInDevice.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aSecretThatDoesNotDecryptGivesTheBiometricUserOneError() {
        PanoLogonHelper.INSTANCE.registerBiometric("C1", "token-1", new Outcomes());
        Outcomes unlock = new Outcomes();

        PanoLogonHelper.INSTANCE.unlockWithPassword("1234", unlock);

        // Comparing with a one-element list also rules out a duplicate error or a success arriving
        // after the error.
        assertEquals(List.of("500 BIOMETRY_FAILED"), unlock.outcomes);
    }

    @Test
    public void unlockingMovesASilverFuelInstallToTheSecureEnclave() {
        // Setting the architecture before registerPin starts this install on SilverFuel, which is
        // what lets the SECURE_ENCLAVE check below show a move.
        SecurePreferences.putString(SecurityKeys.SSI_ARCHITECTURE, SecureStorageType.SILVER_FUEL.name());
        PanoLogonHelper.INSTANCE.registerPin("C1", "token-1", "2468", new Outcomes());
        Outcomes unlock = new Outcomes();

        PanoLogonHelper.INSTANCE.unlockWithPassword("2468", unlock);

        assertEquals(List.of(map("username", "C1", "secret", "token-1")), unlock.outcomes);
        assertEquals(SecureStorageType.SECURE_ENCLAVE, PanoLogonHelper.INSTANCE.getArchitecture());
    }
}
