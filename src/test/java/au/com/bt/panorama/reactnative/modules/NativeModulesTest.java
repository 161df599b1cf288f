/*
 * Calls each native module from the app's React package directly, as the JavaScript bridge would,
 * against a started MainActivity. Setup wraps the activity in a ReactApplicationContext that is
 * told the host resumed, then initializes every module and files it under its exported name. Tests
 * fetch modules by name and drive them with ResultPromise objects that record how they settle.
 * They idle the main looper so posted UI work runs before the checks. Host lifecycle calls on the
 * context reach modules such as the splash and the web browser.
 */
package au.com.bt.panorama.reactnative.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.bt.panorama.MainActivity;
import au.com.bt.panorama.R;

import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.MobileCore;
import com.appdynamics.eumagent.runtime.CallTracker;
import com.appdynamics.eumagent.runtime.Instrumentation;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import app.biometric.SignInDevice.ResultPromise;
import devicekeystore.AndroidKeyStoreProvider;
import executors.AsyncExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import reactpackage.AppReactPackage;

/** Each job of the app's native modules, called as JavaScript calls them, on a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
    private MainActivity activity;
    private ReactApplicationContext context;
    /**
     * Keyed by getName(), so a later module with the same name replaces an earlier one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @Before
    public void startActivityAndModules() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The context must see the host resume so that modules have a current activity; the splash
        // test later calls onHostDestroy to take it away.
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        for (NativeModule module : new AppReactPackage().createNativeModules(context)) {
            module.initialize();
            modules.put(module.getName(), module);
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        // The cast is unchecked and T comes from the assignment target, so a name mapped to
        // another type fails with ClassCastException at the caller, and an unknown name gives
        // null. A call chained directly on the result needs an explicit type argument, as in
        // this.<ClearSessionCookies>module(...).
        return (T) modules.get(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkInfoReportsConnectedAndDisconnected() {
        NetworkInfo networkInfo = module("NetworkInfo");
        ResultPromise connected = new ResultPromise();
        // Robolectric's default active network is connected, so the first answer reports reachable
        // and success.
        networkInfo.internetConnection(connected);
        assertEquals(false, connected.map().get("notReachable"));
        assertEquals(true, connected.map().get("success"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Swapping in a disconnected Wi-Fi network flips notReachable to true on the next call.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.DISCONNECTED));
        ResultPromise disconnected = new ResultPromise();
        networkInfo.internetConnection(disconnected);
        assertEquals(true, disconnected.map().get("notReachable"));
    }

    @Test
    public void clearCookiesRemovesSessionCookiesAndEndsTheTrackedCall() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://portal.example/", "session=abc");
        ResultPromise promise = new ResultPromise();
        this.<ClearSessionCookies>module("ClearSessionCookies").clearCookies(promise);
        // The idle lets posted removal work finish before the promise value and the cookie store
        // are checked.
        idle();
        assertEquals(Boolean.TRUE, promise.value);
        assertEquals(null, cookies.getCookie("https://portal.example/"));
        // The newest tracked call must be the one clearCookies opened, and it must have ended by
        // the time the promise settled.
        CallTracker call = Instrumentation.getCalls().get(Instrumentation.getCalls().size() - 1);
        assertEquals("clearCookies", call.methodName);
        assertTrue(call.isEnded());
    }

    @Test
    public void recentSearchesAreStoredUnderTheKeyAndUnknownKeysGiveEmpty() {
        RecentSearches searches = module("RecentSearches");
        // The searches are stored as the raw JSON string and read back unchanged.
        searches.storeRecentSearches("accounts", "[\"term deposit\"]");
        ResultPromise stored = new ResultPromise();
        searches.fetchRecentSearches("accounts", stored);
        assertEquals("[\"term deposit\"]", stored.map().get("searches"));
        ResultPromise unknown = new ResultPromise();
        searches.fetchRecentSearches("payments", unknown);
        // A key with nothing stored answers an empty string, not null.
        assertEquals("", unknown.map().get("searches"));
    }

    @Test
    public void splashShowsAndHidesAndIsSkippedWithoutActivity() {
        SplashScreen splash = module("SplashScreen");
        // Drop the 3 s hides that earlier activities scheduled, so only this test's calls act on the dialog.
        ScheduledThreadPoolExecutor timers = (ScheduledThreadPoolExecutor) AsyncExecutors.INSTANCE.getScheduledExecutor();
        timers.getQueue().clear();
        while (timers.getActiveCount() > 0) Thread.yield();
        // The loop above waits out a hide that had already started, which clearing the queue
        // cannot stop; this idle then runs anything it posted.
        idle();
        splash.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second show builds a second dialog, and the single hide below must close both.
        splash.show();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        splash.hide();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(second.isShowing());

        context.onHostDestroy();
        // With the host destroyed there is no activity, so show adds no dialog and the second one
        // stays the latest.
        splash.show();
        idle();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void progressIndicatorShowsTheMessageAndHides() throws InterruptedException {
        ProgressIndicator progress = module("ProgressIndicator");
        // JavaScript calls the module on its own thread, not the UI thread.
        Thread modulesThread = new Thread(() -> progress.show("Loading accounts"));
        modulesThread.start();
        // join makes sure show has returned before idle runs what it posted to the UI thread.
        modulesThread.join();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.progress_message);
        assertEquals("Loading accounts", message.getText().toString());
        // The message is also set as the content description, so screen readers announce it.
        assertEquals("Loading accounts", message.getContentDescription());
        // A show followed by a hide, with no idle between them, still ends with no dialog showing.
        progress.show("Loading payments");
        progress.hide();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void snackbarIsStyledAndItsActionCallsBack() {
        List<Object> callbacks = new ArrayList<>();
        // Style numbers are doubles, as the bridge sends them, and backgroundColor is an RGB
        // array.
        ReadableMap options = JavaOnlyMap.of("action", "Undo", "style", JavaOnlyMap.of(
                "marginBottom", 16.0, "fontSize", 18.0, "fontFamily", "sans-serif", "backgroundColor", JavaOnlyArray.of(255.0, 0.0, 0.0)));
        // The callback records the first argument the module passes back; tapping the action must
        // make that the action label.
        this.<SnackbarModule>module("Snackbar").show("Payment saved", options, args -> callbacks.add(args[0]));
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView text = findById(content, R.id.snackbar_text);
        assertEquals("Payment saved", text.getText().toString());
        // marginBottom is in dp and becomes bottom padding in pixels: densityDpi * 16 / 160, which
        // gives 16 px at 160 dpi and 32 px at 320 dpi.
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi * 16 / DisplayMetrics.DENSITY_DEFAULT, findSnackbarLayout(text).getPaddingBottom());
        findById(content, R.id.snackbar_action).performClick();
        assertEquals(List.of("Undo"), callbacks);
    }

    /**
     * Walks up from the text view to the nearest ancestor whose class name contains
     * SnackbarLayout. It assumes such an ancestor exists, because above the view tree getParent
     * stops returning a View and the cast fails.
     */
    private static ViewGroup findSnackbarLayout(View text) {
        View view = text;
        while (!(view.getClass().getName().contains("SnackbarLayout"))) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findById(ViewGroup root, int id) {
        // Searches the whole window from getRootView, not only root's subtree, and casts unchecked
        // to the caller's type.
        return (T) root.getRootView().findViewById(id);
    }

    @Test
    public void analyticsAnswersFromTheAdobeIdentityAndRecordsWhatIsTracked() {
        AnalyticsService analytics = module("AnalyticsService");
        ResultPromise url = new ResultPromise();
        // The URL is decorated before the identifier sync, so the check on it rests only on the
        // marketing cloud id.
        analytics.appendVisitorInfoForURL("https://portal.example/home", url);
        ResultPromise ids = new ResultPromise();
        Identity.syncIdentifier("PanoId", "pano-42");
        analytics.getTrackingIds(ids);
        String ecid = (String) ids.map().get("marketingCloudId");
        assertEquals(38, ecid.length());
        assertEquals("pano-42", ids.map().get("panoramaId"));
        assertTrue((boolean) ids.map().get("success"));
        // The adobe_mc query value is pipe-separated; its first part must be MCMID= followed by
        // the same 38-character id that getTrackingIds gave.
        assertEquals(Uri.parse((String) url.map().get("url")).getQueryParameter("adobe_mc").split("\\|")[0], "MCMID=" + ecid);

        // Context values become strings, so 3.0 is recorded as "3.0", and the note with a null
        // value is dropped from the context data.
        analytics.trackAction("transfer", JavaOnlyMap.of("count", 3.0, "from", "savings", "note", null));
        MobileCore.Hit action = MobileCore.getTrackedActions().get(MobileCore.getTrackedActions().size() - 1);
        assertEquals("transfer", action.name);
        assertEquals(Map.of("count", "3.0", "from", "savings"), action.contextData);
        analytics.trackState("accounts", JavaOnlyMap.of("tab", "all"));
        MobileCore.Hit state = MobileCore.getTrackedStates().get(MobileCore.getTrackedStates().size() - 1);
        assertEquals(Map.of("tab", "all"), state.contextData);
    }

    /**
     * Stub request that asks for video capture and records what it is granted; deny records an
     * empty array.
     */
    private static class CameraRequest extends PermissionRequest {
        String[] granted;

        @Override public Uri getOrigin() { return Uri.parse("https://portal.example/"); }
        @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { granted = new String[0]; }
    }

    @Test
    public void webBrowserOpensTheUrlAndTheLatestBrowserGetsLifecycleAndPermissions() {
        // includeCookies should copy the cookie set for this URL into the Cookie header of the
        // load.
        CookieManager.getInstance().setCookie("https://portal.example/statement", "session=abc");
        WebBrowser browser = module("WebBrowser");
        browser.open("https://portal.example/statement",
                JavaOnlyMap.of("pageTitle", "Statement", "includeCookies", true, "dismissButtonTitle", "Close"), "tag");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.browser_web_view);
        assertEquals("https://portal.example/statement", shadowOf(webView).getLastLoadedUrl());
        assertEquals("session=abc", shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals("Statement", ((TextView) dialog.findViewById(R.id.browser_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.browser_done).getVisibility());

        CameraRequest request = new CameraRequest();
        // The page's video-capture request must make the activity ask for the camera permission.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(request);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A grant answered under request code 2021 goes back to the pending page request, which is
        // then granted video capture.
        activity.onRequestPermissionsResult(2021, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, request.granted[0]);

        // Pause and destroy on the context reach the latest browser: pause pauses its WebView, and
        // destroy dismisses the dialog and destroys the WebView.
        context.onHostPause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        context.onHostDestroy();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void configGivesStoredValuesOrDefaultsAndUnknownKeysGoToUnknown() {
        // Fixes ANDROID_ID so the reported deviceId can be checked exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ConfigService config = module("ConfigService");
        ResultPromise set = new ResultPromise();
        // The upper-case BASEURL key is accepted and comes back under baseUrl from getConfig.
        config.setConfig("BASEURL", "https://test.portal.example/", set);
        assertEquals(true, set.value);
        // An unrecognised key does not appear in the answer; its value lands under UNKNOWN_KEY in
        // the preference store.
        config.setConfig("colour", "blue", new ResultPromise());

        ResultPromise got = new ResultPromise();
        config.getConfig(got);
        Map<String, Object> values = got.map();
        // The answer holds eleven entries and no unknown key; values that were never set fall back
        // to defaults, such as environment prod.
        assertEquals(11, values.size());
        assertFalse(values.containsKey("unknown"));
        assertEquals("blue", storage.PreferenceStore.getString(ConfigServiceKeys.UNKNOWN_KEY, null));
        assertEquals("https://test.portal.example/", values.get("baseUrl"));
        assertEquals("prod", values.get("environment"));
        assertEquals("9774d56d682e549c", values.get("deviceId"));
        assertTrue(((String) values.get("deviceName")).length() > 0);

        ResultPromise debug = new ResultPromise();
        config.isDebugBuild(debug);
        assertEquals(false, debug.value);
    }
}
