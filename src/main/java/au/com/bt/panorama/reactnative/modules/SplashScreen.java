/*
 * Shows and hides a full-screen splash Dialog held in one static field, so native code and the JS
 * show and hide methods all reach the same dialog. Both static helpers post their work to the UI
 * thread. Cancelling the dialog dismisses it and exits the process.
 */
package au.com.bt.panorama.reactnative.modules;

import android.app.Activity;
import android.app.Dialog;

import au.com.bt.panorama.R;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class SplashScreen extends ReactContextBaseJavaModule {

    /**
     * Static and shared by every instance; holds the most recently shown dialog.
     */
    private static Dialog splashDialog;

    public SplashScreen(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static void showSplashScreen(final Activity activity) {
        UiThreadUtil.runOnUiThread(() -> {
            // A null or finishing activity means nothing is shown.
            if (activity != null && !activity.isFinishing()) {
                // A splash still showing is dismissed first, so hide always finds the one on screen.
                if (splashDialog != null && splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
                splashDialog = new Dialog(activity, R.style.SplashScreenTheme);
                splashDialog.setContentView(R.layout.activity_main);
                // Cancelling, for example with the back key, ends the whole process with status 0.
                splashDialog.setOnCancelListener(dialog -> {
                    splashDialog.dismiss();

                    System.exit(0);
                });
                if(!splashDialog.isShowing()){
                    splashDialog.show();
                }
            }
        });
    }

    public static void hideSplashScreen() {
        UiThreadUtil.runOnUiThread(() -> {
            if (splashDialog != null && splashDialog.isShowing()) {
                splashDialog.dismiss();
            }
        });
    }

    /**
     * Hide the splash screen.
     */
    @ReactMethod
    public void hide() {
        Activity currentActivity = getCurrentActivity();
        // hide returns without an activity, although hideSplashScreen does not use one.
        if (currentActivity == null) return;
        hideSplashScreen();
    }

    /**
     * Show the splash screen.
     */
    @ReactMethod
    public void show() {
        // The activity may be null here; showSplashScreen checks for that on the UI thread.
        showSplashScreen(getCurrentActivity());
    }

    /**
     *
     * @return The native module name to be used in JavaScript
     */
    @Override
    public String getName() {
        return "SplashScreen";
    }

}
