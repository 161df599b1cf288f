/*
 * Opens an InAppBrowser from JavaScript and passes host lifecycle events, activity results and
 * permission results to the browser opened most recently. The constructor registers the lifecycle
 * and activity listeners. Each open replaces the inAppBrowser field, so earlier browsers stop
 * receiving these calls. Permission requests use one fixed request code, and
 * onRequestPermissionsResult reacts only to that code.
 */
package au.com.bt.panorama.reactnative.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import browser.InAppBrowser;

public class WebBrowser extends ReactContextBaseJavaModule implements LifecycleEventListener, PermissionListener {

  private InAppBrowser inAppBrowser;
  /**
   * Links requestPermissions to its result; a result with any other code is ignored.
   */
  private final int PERMISSIONS_REQUEST_CODE = 2021;

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      // Every activity result is passed on whatever its request code, and the browser decides
      // which ones apply.
      if (inAppBrowser != null) {
        inAppBrowser.handleActivityResult(requestCode, resultCode, intent);
      }
    }
  };

  public WebBrowser(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addLifecycleEventListener(this);
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  /**
   * Throws IllegalStateException when there is no activity or when it does not implement
   * PermissionAwareActivity.
   */
  private PermissionAwareActivity getPermissionAwareActivity() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException("Tried to use permissions API while not attached to an " + "Activity.");
    } else if (!(activity instanceof PermissionAwareActivity)) {
      throw new IllegalStateException("Tried to use permissions API but the host Activity doesn't" + " implement PermissionAwareActivity.");
    }
    return (PermissionAwareActivity) activity;
  }

  @Override
  public void onHostDestroy() {
    if (inAppBrowser != null) {
      inAppBrowser.destroy();
    }
  }

  @Override
  public void onHostPause() {
    if (inAppBrowser != null) {
      inAppBrowser.pause();
    }
  }

  @Override
  public void onHostResume() {
    if (inAppBrowser != null) {
      inAppBrowser.resume();
    }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first grant result is checked; for example, first granted and second denied still
    // counts as granted. Returns true only when a browser handled it.
    if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (inAppBrowser != null) {
        inAppBrowser.onPermissionGranted();
        return true;
      }
    }
    return false;
  }

  @Override
  public String getName() {
    return "WebBrowser";
  }

  @ReactMethod
  public void open(String url, ReadableMap options, String tag) {
    try {
      String title = null;
      // These defaults hold when options is null or a key is missing or null.
      boolean includeCookies = false;
      boolean doneButton = false;

      if (options != null) {
        if (options.hasKey("pageTitle") && !options.isNull("pageTitle")) {
          title = options.getString("pageTitle");
        }
        if (options.hasKey("includeCookies") && !options.isNull("includeCookies")) {
          includeCookies = options.getBoolean("includeCookies");
        }
        // Only the presence of dismissButtonTitle matters; its text is never read.
        if (options.hasKey("dismissButtonTitle") && !options.isNull("dismissButtonTitle")) {
          doneButton = true;
        }
      }

      // Replaces any earlier browser reference without destroying the earlier browser.
      inAppBrowser = new InAppBrowser(getCurrentActivity(), this);
      inAppBrowser.open(url, title, includeCookies, doneButton);
    } catch (Exception e) {
      Log.e(null, "Failed to parse input options for::open", e);
    }
  }

  public void requestPermissions(String[] permissions) {
    // Passes this module as the listener, so the result comes back to onRequestPermissionsResult.
    getPermissionAwareActivity().requestPermissions(permissions, PERMISSIONS_REQUEST_CODE, this);
  }
}
