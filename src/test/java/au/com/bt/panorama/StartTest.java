/*
 * Boots the app under Robolectric and checks its start path. The application's startup fills
 * ServiceRegistry with an implementation for each service interface and starts MobileCore. A fully
 * set-up MainActivity then shows a splash dialog, and a background timer later hides it. A back
 * press that JavaScript does not take finishes the activity.
 */
package au.com.bt.panorama;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.biometric.BiometricProviderFactory;
import app.fingerprint.base.FingerprintProvider;
import app.security.RootDetector;
import check.SecurityCheck;
import com.adobe.marketing.mobile.MobileCore;
import com.dorrifen.banking.android.commons.preferences.RoutingPreferenceStore;
import devicekeystore.AndroidKeyStoreProvider;
import logging.LogWriter;
import logs.DefaultLogWriter;
import platform.PlatformService;
import preferences.PreferenceStore2;
import services.ServiceRegistry;
import support.PlatformServiceImpl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void installKeyStore() {
        // Runs once before any test in the class, so every test sees the provider installed.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void startRegistersServicesShowsAndHidesSplashAndPassesBackToTheActivity() throws Exception {
        // Robolectric creates the application class named in the manifest, so the registry checks
        // below see what its startup registered.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ServiceRegistry registry = ServiceRegistry.INSTANCE;
        assertTrue(registry.get(FingerprintProvider.class) instanceof BiometricProviderFactory);
        assertTrue(registry.get(LogWriter.class) instanceof DefaultLogWriter);
        assertTrue(registry.get(PreferenceStore2.class) instanceof RoutingPreferenceStore);
        assertTrue(registry.get(SecurityCheck.class) instanceof RootDetector);
        assertTrue(registry.get(PlatformService.class) instanceof PlatformServiceImpl);
        assertNotNull(MobileCore.getAppId());

        // setup() drives create, start, post-create, resume and visible in that order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that setup posted to the main looper before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Shown once onCreate has run; the 3 s can be over already when this JVM is cold.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue("splash shown", ShadowDialog.getShownDialogs().contains(splash));
        assertTrue("lifecycle", MobileCore.isLifecycleRunning());

        // The scheduled executor hides it 3 s after onCreate; a loaded machine may run it later.
        for (long end = System.currentTimeMillis() + 10_000; splash.isShowing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            // The hide comes in as main-looper work from another thread, so each poll must idle
            // the looper or isShowing would never change; the loop gives up after 10 s, about 100
            // polls of 100 ms.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("splash hidden", splash.isShowing());
        // The same dialog is still the latest, so hiding it created no new dialog.
        assertSame(splash, ShadowDialog.getLatestDialog());

        // No JavaScript takes the back press, so it ends at the activity's default handling.
        controller.get().onBackPressed();
        assertTrue("finishing", controller.get().isFinishing());
    }
}
