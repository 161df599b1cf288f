package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityTypeManager;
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
import com.facebook.react.bridge.ReadableArray;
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
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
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
 * -Dsignedin=CUSTOMER:PASSWORD first leaves what the banking sign-in leaves for the set-up screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static CredentialServer server;
    private Activity activity;
    private ReactApplicationContext context;
    private final Map<String, Object> modules = new HashMap<>();
    private View lastView;
    private int jsCallsSeen;

    @BeforeClass
    public static void startStandIns() {
        ShadowChoreographer.setPaused(true);
        AndroidKeyStoreProvider.install();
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
        print("application created: " + RuntimeEnvironment.getApplication().getClass().getName());
        for (Class<?> type : new Class<?>[]{FingerprintProvider.class, LogWriter.class, PreferenceStore2.class, SecurityCheck.class, PlatformService.class}) {
            print("service registered: " + type.getName() + " -> " + ServiceRegistry.INSTANCE.get(type).getClass().getName());
        }
        // The device: Robolectric sets no ANDROID_ID, a real device always has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5c1b2f0e9d8a7c64");
        String signedIn = System.getProperty("signedin");
        if (signedIn != null) {
            signedIn(signedIn.split(":", 2));
        }

        Class<? extends Activity> type = Class.forName(System.getProperty("activity", "au.com.bt.panorama.MainActivity")).asSubclass(Activity.class);
        long created = System.currentTimeMillis();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
        idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        if (splash != null) {
            print("splash shown: " + splash.isShowing());
        }
        activity = controller.start().postCreate(null).resume().visible().get();
        idle();
        print(type.getSimpleName() + " resumed");
        while (splash != null && splash.isShowing() && System.currentTimeMillis() - created < 10_000) {
            Thread.sleep(100);
            idle();
        }
        if (splash != null) {
            print("splash hidden: " + !splash.isShowing() + " (seen " + (System.currentTimeMillis() - created) / 100 / 10.0 + " s after onCreate)");
        }
        print("screenshot: " + screenshot(activity.getWindow().getDecorView(), type.getSimpleName()));

        String calls = System.getProperty("calls");
        if (calls != null) {
            runCalls(Files.readAllLines(Paths.get(calls)));
            print("screenshot: " + screenshot(topWindow(), type.getSimpleName() + "-calls"));
        }
        server.stop();
    }

    /** What the banking sign-in leaves for the set-up screens: the customer id encrypted under the device id, and the password. */
    private static void signedIn(String[] customerAndPassword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] id = CryptoUtil.encrypt(SecurityTypeManager.getAndroidId(app), customerAndPassword[0].getBytes(StandardCharsets.UTF_8),
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT, PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS,
                PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV, PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH,
                FingerprintPasscodeManager.INSTANCE.isNewEncryption());
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID_TEMP, Base64.encodeToString(id, Base64.NO_WRAP));
        PreferenceStore.putString(PreferenceKey.CUSTOMER_PASSWORD_TEMP, customerAndPassword[1]);
        print("banking sign-in done for " + customerAndPassword[0]);
    }

    private static String screenshot(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/launcher/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void runCalls(List<String> lines) throws Exception {
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        AppReactPackage appPackage = new AppReactPackage();
        for (NativeModule module : appPackage.createNativeModules(context)) {
            module.initialize();
            modules.put(module.getName(), module);
        }
        for (ViewManager<?> manager : appPackage.createViewManagers(context)) {
            modules.put(manager.getName(), manager);
        }
        print("React context on " + activity.getClass().getSimpleName() + "; modules and view managers: " + modules.keySet());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            int actions = MobileCore.getTrackedActions().size();
            int states = MobileCore.getTrackedStates().size();
            try {
                run(line);
            } catch (Exception e) {
                print("  threw " + e);
            }
            idle();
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
            print("  screen (" + (top == activity.getWindow().getDecorView() ? "activity" : "dialog") + "): " + texts(top, new ArrayList<>()));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void run(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        if (parts[0].equals("wait")) {
            Thread.sleep(Long.parseLong(rest));
        } else if (parts[0].equals("click") || parts[0].equals("type")) {
            String[] words = rest.split("\\s+", 2);
            View view = topWindow().findViewById(activity.getResources().getIdentifier(words[0], "id", activity.getPackageName()));
            if (parts[0].equals("type")) {
                ((TextView) view).setText(words[1]);
            } else {
                // "click <id> <n>" clicks the n-th row of a list
                View clicked = words.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(words[1])) : view;
                print("  click " + rest + ": " + (clicked != null && clicked.performClick()));
            }
        } else if (line.equals("key back")) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (parts[0].equals("finger")) {
            // the device's fingerprint sensor: "enrol" one finger, "touch" with it, or with an "unknown" one
            Context app = RuntimeEnvironment.getApplication();
            ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
            if (rest.equals("enrol")) {
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
                ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
                biometrics.setCanAuthenticate(true);
                biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                sensor.setIsHardwareDetected(true);
                sensor.setDefaultFingerprints(1);
            } else if (rest.equals("touch")) {
                sensor.authenticationSucceeds();
            } else {
                sensor.authenticationFails();
            }
        } else if (parts[0].equals("host")) {
            if (rest.equals("pause")) context.onHostPause();
            else if (rest.equals("resume")) context.onHostResume(activity);
            else context.onHostDestroy();
        } else {
            String[] name = parts[0].split("\\.");
            Object target = modules.get(name[0]);
            if (target instanceof ViewManager) {
                ViewManager manager = (ViewManager) target;
                if (name[1].equals("create")) {
                    lastView = manager.createView(modules.size() + 1, new ThemedReactContext(context, activity));
                    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(lastView);
                }
                manager.updateProperties(lastView, rest.isEmpty() ? new JavaOnlyMap() : (ReadableMap) toReact(new JSONObject(rest)));
                return;
            }
            JSONArray args = new JSONArray(rest.isEmpty() ? "[]" : rest);
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(name[1]) && method.isAnnotationPresent(ReactMethod.class)
                        && (types.length == args.length() || types.length == args.length() + 1)) {
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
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
        if (type == int.class) return ((Number) value).intValue();
        if (type == float.class) return ((Number) value).floatValue();
        return value;
    }

    private static Object toReact(Object json) throws Exception {
        if (json == JSONObject.NULL) return null;
        if (json instanceof Number) return ((Number) json).doubleValue();
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            JavaOnlyMap map = new JavaOnlyMap();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = toReact(object.get(key));
                if (value == null) map.putNull(key);
                else if (value instanceof Double) map.putDouble(key, (Double) value);
                else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
                else if (value instanceof String) map.putString(key, (String) value);
                else if (value instanceof ReadableArray) map.putArray(key, (ReadableArray) value);
                else map.putMap(key, (ReadableMap) value);
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object[] values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) values[i] = toReact(array.get(i));
            return JavaOnlyArray.of(values);
        }
        return json;
    }

    /** The texts (and web pages) that show in a window. */
    private static List<String> texts(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof WebView) found.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
