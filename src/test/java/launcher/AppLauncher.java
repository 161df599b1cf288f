package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityTypeManager;
import app.biometric.SignInDevice;
import app.fingerprint.base.FingerprintProvider;
import check.SecurityCheck;
import com.adobe.marketing.mobile.MobileCore;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import credentialserver.CredentialServer;
import crypto.CryptoUtil;
import devicekeystore.AndroidKeyStoreProvider;
import logging.LogWriter;
import platform.PlatformService;
import preferences.PreferenceKey;
import preferences.PreferenceStore2;
import reactpackage.AppReactPackage;
import services.ServiceRegistry;
import storage.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Starts the app in Robolectric as its Android host: the keystore and credential-server stand-ins
 * first, then MainApplication, then an activity (-Dactivity, default MainActivity), printing each
 * step and writing a screenshot to target/launcher/. With -Dcalls=FILE it then does the React
 * Native host's part: a React context on the running activity with AppReactPackage's modules and
 * view managers, and runs the file's calls: "Module.method [json args]" (a trailing Promise or
 * Callback is supplied and prints what it gets), "ViewManager.create {props}", "ViewManager.props
 * {props}", "click <view id name> [row]", "type <view id name> <text>", "key back",
 * "finger enrol|touch|unknown" (the fingerprint sensor), "host pause|resume|destroy", "wait <ms>".
 * An activity of this app that the running one starts is started and followed as Android does; one
 * that finishes hands its result back. -Dsignedin=CUSTOMER:PASSWORD first leaves what the banking
 * sign-in leaves for the set-up screens; -Dfingerprint=enrolled enrols a finger before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {
    /**
     * Shared by the class: started once in startStandIns and stopped at the end of launch.
     */
    private static CredentialServer server;
    /**
     * The activity in front. follow moves it as activities start and finish, and call lines act on
     * it.
     */
    private Activity activity;
    private ReactApplicationContext context;
    /**
     * Native modules and view managers keyed by getName. An entry with a name already present
     * replaces the earlier one.
     */
    private final Map<String, Object> modules = new HashMap<>();
    /**
     * The view made by the latest ViewManager.create line. A later props line for any view manager
     * updates this view.
     */
    private View lastView;
    /**
     * How many of the React context's recorded JS calls have already been printed. runCalls prints
     * only the ones past this count.
     */
    private int jsCallsSeen;
    /**
     * Empty during start-up and two spaces once calls run, so lines that follow prints nest under
     * the call that caused them.
     */
    private String indent = "";
    /** The activities on screen, the running one first, and the start that made each. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Keyed by activity instance. The first activity is built directly, so it has no entry; its
     * result is never looked up, because nothing lies beneath it.
     */
    private final Map<Activity, IntentForResult> startedBy = new HashMap<>();

    @BeforeClass
    public static void startStandIns() {
        // Frames are paused before any activity exists, so every later idle sees them held.
        ShadowChoreographer.setPaused(true);
        AndroidKeyStoreProvider.install();
        // The server's URL is put in silverfuel.host before anything asks for the application.
        // Under lazy loading, the application is not created until getApplication is first called.
        server = CredentialServer.start(0);
        System.setProperty("silverfuel.host", server.url());
        print("keystore stand-in installed; credential server at " + server.url());
    }

    private static void print(String line) {
        System.out.println("[launcher] " + line);
    }

    /** Runs the main looper for 100 ms of its clock: frames are paused, so a view that lays itself out on every frame (the search bar) can't keep it busy. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void launch() throws Exception {
        // Enrolling here happens before the getApplication call below, so the finger is already
        // there when the app starts.
        if ("enrolled".equals(System.getProperty("fingerprint"))) {
            // the sensor's state is the device's, so the system's context reaches it before the app exists
            SignInDevice.enrolFinger(((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext());
            print("device: a fingerprint enrolled");
        }
        // With lazy loading, this call is what creates the application.
        print("application created: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Prints which implementation each of these five service types resolved to once the
        // application was created.
        for (Class<?> type : new Class<?>[]{FingerprintProvider.class, LogWriter.class, PreferenceStore2.class, SecurityCheck.class, PlatformService.class}) {
            print("service registered: " + type.getName() + " -> " + ServiceRegistry.INSTANCE.get(type).getClass().getName());
        }
        // The device: Robolectric sets no ANDROID_ID, a real device always has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1b2f0e9d8a7c64");
        // The value is split at the first colon only, so the password may hold colons:
        // "1234:pa:ss" gives customer "1234" and password "pa:ss". With no colon, signedIn fails
        // on the missing second part.
        String signedIn = System.getProperty("signedin");
        if (signedIn != null) {
            signedIn(signedIn.split(":", 2));
        }

        // The -Dactivity value must name an Activity subclass, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", "au.com.bt.panorama.MainActivity")).asSubclass(Activity.class);
        long created = System.currentTimeMillis();
        // Only onCreate runs at first. An activity that finishes itself there, for example to hand
        // over to another, is never started or resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
        activity = controller.get();
        screens.push(controller);
        idle();
        // The latest dialog after the first idle is taken as the splash. Its showing state is then
        // tracked up to the 10 s limit below.
        Dialog splash = ShadowDialog.getLatestDialog();
        if (splash != null) {
            print("splash shown: " + splash.isShowing());
        }
        if (!activity.isFinishing()) {
            // The remaining lifecycle steps in device order, then the window made visible so it
            // lays out and can be drawn.
            controller.start().postCreate(null).resume().visible();
            idle();
            print(type.getSimpleName() + " resumed");
        }
        // Takes any activity the first one started, or its finishing, before the splash wait and
        // screenshot.
        follow();
        // The wait is measured in wall-clock time. Each 100 ms sleep is followed by an idle, so
        // whatever hides the splash can arrive on the main looper; after 10 s from onCreate the
        // loop gives up.
        while (splash != null && splash.isShowing() && System.currentTimeMillis() - created < 10_000) {
            Thread.sleep(100);
            idle();
        }
        if (splash != null) {
            // The integer divisions truncate to tenths before the double: 2345 ms gives 23, then
            // 2.3 s.
            print("splash hidden: " + !splash.isShowing() + " (seen " + (System.currentTimeMillis() - created) / 100 / 10.0 + " s after onCreate)");
        }
        print("screenshot: " + screenshot(activity.getWindow().getDecorView(), type.getSimpleName()));

        String calls = System.getProperty("calls");
        if (calls != null) {
            runCalls(Files.readAllLines(Paths.get(calls)));
            // topWindow captures a showing dialog in place of the activity.
            print("screenshot: " + screenshot(topWindow(), activity.getClass().getSimpleName() + "-calls"));
        }
        if (signedIn != null) {
            // This reads CUSTOMER_ID, the key the set-up screens fill, not the TEMP key signedIn
            // wrote. The result is null if they saved nothing.
            String saved = PreferenceStore.getString(PreferenceKey.CUSTOMER_ID, null);
            print("left for the banking sign-in: customer id " + (saved == null ? null : new String(Base64.decode(saved, Base64.NO_WRAP), StandardCharsets.UTF_8)));
        }
        server.stop();
    }

    /** What the banking sign-in leaves for the set-up screens: the customer id encrypted under the device id, and the password. */
    private static void signedIn(String[] customerAndPassword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The customer id is encrypted with the device id and the salt, iterations, IV and key
        // length from PreferenceKey, under the scheme FingerprintPasscodeManager reports. launch
        // calls this only after putting ANDROID_ID.
        byte[] id = CryptoUtil.encrypt(SecurityTypeManager.getAndroidId(app), customerAndPassword[0].getBytes(StandardCharsets.UTF_8),
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT, PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS,
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV, PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH,
                FingerprintPasscodeManager.INSTANCE.isNewEncryption());
        // The ciphertext is stored as unwrapped Base64 text under the TEMP key; the password goes
        // in as given.
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID_TEMP, Base64.encodeToString(id, Base64.NO_WRAP));
        PreferenceStore.putString(PreferenceKey.CUSTOMER_PASSWORD_TEMP, customerAndPassword[1]);
        print("banking sign-in done for " + customerAndPassword[0]);
    }

    private static String screenshot(View view, String name) throws Exception {
        // A width of zero means the view was never laid out, so it gets an exact 1080×1920 layout
        // first; a bitmap of zero width cannot be created.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/launcher/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Does what Android does after a step: an activity of this app that the running one started comes
     * in front of it, and one that finished hands its result to the one that started it for a result,
     * which comes back. An intent to outside the app is printed and not followed.
     */
    private void follow() throws Exception {
        // The loop handles chains, such as an activity that starts another in onCreate, until
        // neither a start nor a finish is pending. It also ends once every activity has finished.
        while (!screens.isEmpty()) {
            ActivityController<? extends Activity> top = screens.peek();
            // Takes the next recorded start off the current activity's queue. A plain
            // startActivity shows up here with a negative request code.
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            ComponentName target = started == null ? null : started.intent.getComponent();
            // An implicit intent with no component, or one naming another package, is printed and
            // dropped, and the loop looks for the next start.
            if (started != null && (target == null || !target.getPackageName().equals(activity.getPackageName()))) {
                print(indent + "intent to outside the app, not followed: " + started.intent);
            } else if (started != null) {
                // This follows the device order: the old activity pauses, the new one is created,
                // started and resumed, and only then does the old one stop.
                top.pause();
                ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), started.intent).create();
                activity = next.get();
                screens.push(next);
                startedBy.put(activity, started);
                print(indent + "started " + activity.getClass().getSimpleName());
                // If the new activity finishes in onCreate, the one below is never stopped; the
                // next pass pops the new one.
                if (!activity.isFinishing()) {
                    next.start().postCreate(null).resume().visible();
                    top.stop();
                }
                idle();
            } else if (activity.isFinishing()) {
                // The popped controller is the same one as top, peeked at the start of this pass.
                Activity done = screens.pop().get();
                print(indent + done.getClass().getSimpleName() + " finished with result " + shadowOf(done).getResultCode());
                // An activity never started is neither paused nor stopped, only destroyed. The
                // cast needs the activity to be a LifecycleOwner.
                boolean shown = ((LifecycleOwner) done).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
                if (shown) top.pause();
                if (!screens.isEmpty()) {
                    ActivityController<? extends Activity> back = screens.peek();
                    back.restart();
                    // Only a start made for a result, with request code 0 or more, gets the
                    // finished activity's result code and intent back, as onActivityResult before
                    // onResume.
                    if (startedBy.get(done).requestCode >= 0) {
                        shadowOf(back.get()).receiveResult(startedBy.get(done).intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    back.resume();
                    activity = back.get();
                }
                (shown ? top.stop() : top).destroy();
                idle();
            } else {
                return;
            }
        }
    }

    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing covers the activity, so its window is what clicks, typing
        // and screen texts use.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void runCalls(List<String> lines) throws Exception {
        // The context is built on the current activity and told it is resumed, so modules see a
        // current activity.
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        AppReactPackage appPackage = new AppReactPackage();
        for (NativeModule module : appPackage.createNativeModules(context)) {
            // Each module is initialized before any call can reach it.
            module.initialize();
            modules.put(module.getName(), module);
        }
        for (ViewManager<?> manager : appPackage.createViewManagers(context)) {
            modules.put(manager.getName(), manager);
        }
        print("React context on " + activity.getClass().getSimpleName() + "; modules and view managers: " + modules.keySet());
        indent = "  ";
        for (String line : lines) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            // The tracked lists only grow, so their sizes before the call mark where this line's
            // hits begin.
            int actions = MobileCore.getTrackedActions().size();
            int states = MobileCore.getTrackedStates().size();
            try {
                run(line);
            } catch (Exception e) {
                // A failing call is printed and the script goes on. A method that throws shows up
                // wrapped in InvocationTargetException.
                print("  threw " + e);
            }
            idle();
            // The looper runs first so that starts and finishes posted by the call are recorded,
            // then follow takes them.
            follow();
            for (MobileCore.Hit hit : MobileCore.getTrackedActions().subList(actions, MobileCore.getTrackedActions().size())) {
                print("  adobe tracked action " + hit.name + " " + hit.contextData);
            }
            for (MobileCore.Hit hit : MobileCore.getTrackedStates().subList(states, MobileCore.getTrackedStates().size())) {
                print("  adobe tracked state " + hit.name + " " + hit.contextData);
            }
            List<ReactContext.JSCall> jsCalls = context.getJSCalls();
            for (ReactContext.JSCall call : jsCalls.subList(jsCallsSeen, jsCalls.size())) {
                print("  js " + call.module.getSimpleName() + "." + call.method + " " + Arrays.toString(call.args));
            }
            jsCallsSeen = jsCalls.size();
            View top = topWindow();
            // Identity with the activity's decor view tells whether topWindow picked the activity
            // or a dialog.
            print("  screen (" + (top == activity.getWindow().getDecorView() ? "activity" : "dialog") + "): " + texts(top, new ArrayList<>()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(String line) throws Exception {
        // Splits the line into the command word and everything after the first run of whitespace;
        // rest is empty when nothing follows.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (parts[0].equals("wait")) {
            // time passes with the main looper running, where the server's answers arrive
            for (long end = System.currentTimeMillis() + Long.parseLong(rest); System.currentTimeMillis() < end; idle()) {
                Thread.sleep(100);
            }
        } else if (parts[0].equals("click") || parts[0].equals("type")) {
            String[] words = rest.split("\\s+", 2);
            // The id name is looked up among the app package's ids, and the view is searched for
            // in the top window, so it may be inside a showing dialog.
            View view = topWindow().findViewById(activity.getResources().getIdentifier(words[0], "id", activity.getPackageName()));
            if (parts[0].equals("type")) {
                ((TextView) view).setText(words[1]);
            } else if (view instanceof AdapterView && words.length > 1) {
                // a list's row answers a tap through the list's item click
                AdapterView<?> list = (AdapterView<?>) view;
                int row = Integer.parseInt(words[1]);
                // The list's children hold only the visible rows, so the child index is the row
                // minus the first visible position. Row 5 with row 3 first visible clicks child 2.
                print("  click " + rest + ": " + list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row)));
            } else {
                // "click <id> <n>" clicks the n-th row of another list (a RecyclerView's row takes the click itself)
                View clicked = words.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(words[1])) : view;
                print("  click " + rest + ": " + (clicked != null && clicked.performClick()));
            }
        } else if (line.equals("key back")) {
            // A back press is a down event then an up event.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (parts[0].equals("finger")) {
            // the device's fingerprint sensor: "enrol" one finger, "touch" with it, or with an "unknown" one
            Context app = RuntimeEnvironment.getApplication();
            ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
            if (rest.equals("enrol")) {
                SignInDevice.enrolFinger(app);
            } else if (rest.equals("touch")) {
                sensor.authenticationSucceeds();
            } else {
                // Any word other than enrol or touch, not only "unknown", makes the sensor report
                // a failed touch.
                sensor.authenticationFails();
            }
        } else if (parts[0].equals("host")) {
            // on a device it is the running activity's own pause and resume that tell the React context
            if (rest.equals("pause")) {
                // The controller changes first, then the React context is told, matching the order
                // on a device.
                screens.peek().pause();
                context.onHostPause();
            } else if (rest.equals("resume")) {
                screens.peek().resume();
                context.onHostResume(activity);
            } else context.onHostDestroy();
        } else {
            // A call line must read "Name.method". Without a dot, name[1] fails and the failure is
            // printed by runCalls.
            String[] name = parts[0].split("\\.");
            Object target = modules.get(name[0]);
            if (target instanceof ViewManager) {
                ViewManager manager = (ViewManager) target;
                if (name[1].equals("create")) {
                    // The view is created on a themed context wrapping the React context and the
                    // current activity.
                    lastView = manager.createView(modules.size() + 1, new ThemedReactContext(context, activity));
                    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(lastView);
                }
                // Both create and any other method word on a view manager end here, applying the
                // JSON props, or none, to lastView.
                manager.updateProperties(lastView, rest.isEmpty() ? new JavaOnlyMap() : (ReadableMap) toReact(new JSONObject(rest)));
                return;
            }
            // Arguments are a JSON array, and an empty rest means none.
            JSONArray args = new JSONArray(rest.isEmpty() ? "[]" : rest);
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // The first public method with this name and @ReactMethod whose parameter count
                // equals the argument count, or is one more, is used. The one extra parameter is
                // the trailing Promise or Callback.
                if (method.getName().equals(name[1]) && method.isAnnotationPresent(ReactMethod.class)
                        && (types.length == args.length() || types.length == args.length() + 1)) {
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // Given args, convert fills the parameters and reply fills the last one.
                        // With check(String, Promise), "Mod.check [\"a\"]" passes "a" and a
                        // printing Promise.
                        values[i] = i < args.length() ? convert(args.get(i), types[i]) : reply(types[i]);
                    }
                    method.invoke(target, values);
                    return;
                }
            }
            throw new NoSuchMethodException(parts[0] + " with " + args.length() + " arguments");
        }
    }

    private static Object reply(Class<?> type) {
        // Every trailing parameter that is not a Callback gets a Promise.
        if (type == Callback.class) {
            return (Callback) args -> print("  callback " + Arrays.toString(args));
        }
        return new Promise() {
            @Override
            public void resolve(Object value) {
                print("  resolve " + (value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value));
            }

            @Override
            public void reject(String code, String message) {
                print("  reject " + code + " " + message);
            }
        };
    }

    private static Object convert(Object json, Class<?> type) throws Exception {
        Object value = toReact(json);
        if (value == null) return null;
        // Numbers arrive as double from toReact and are narrowed for int and float parameters: 3
        // becomes 3.0, then 3. Other parameter types receive the value unchanged.
        if (type == int.class) return ((Number) value).intValue();
        if (type == float.class) return ((Number) value).floatValue();
        return value;
    }

    private static Object toReact(Object json) throws Exception {
        if (json == JSONObject.NULL) return null;
        // Every JSON number becomes a double, as the bridge carries numbers.
        if (json instanceof Number) return ((Number) json).doubleValue();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<Object> keysAndValues = new ArrayList<>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(toReact(object.get(key)));
            }
            // JavaOnlyMap.of takes keys and values alternating, so {"a":1} becomes of("a", 1.0),
            // converted recursively.
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object[] values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) values[i] = toReact(array.get(i));
            return JavaOnlyArray.of(values);
        }
        // Strings and booleans pass through unchanged.
        return json;
    }

    /** The texts (and web pages) that show in a window. */
    private static List<String> texts(View view, List<String> found) {
        // An invisible or gone view hides its whole subtree, so none of its texts are collected.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof WebView) found.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        // Texts are gathered depth-first in child order, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
