/*
 * Lets JavaScript clear the WebView session cookies, with the call wrapped in an AppDynamics call
 * tracker that records either its end or the exception it threw.
 */
package au.com.bt.panorama.reactnative.modules;

import android.webkit.CookieManager;

import com.appdynamics.eumagent.runtime.CallTracker;
import com.appdynamics.eumagent.runtime.InfoPoint;
import com.appdynamics.eumagent.runtime.Instrumentation;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ClearSessionCookies extends ReactContextBaseJavaModule {

  private static String SERVICE_NAME = "ClearSessionCookies";

  public ClearSessionCookies(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return SERVICE_NAME;
  }

  @ReactMethod
  @InfoPoint
  public void clearCookies(final Promise promise){
    CallTracker callTracker=Instrumentation.beginCall(false, "au.com.bt.panorama.reactnative.modules.ClearSessionCookies", "clearCookies", promise);
    try {
      // Cookie removal is asynchronous: the promise resolves later with the Boolean the callback
      // reports, while the tracker is ended as soon as the request is made.
      CookieManager.getInstance().removeSessionCookies(promise::resolve);
      if(callTracker!=null){
        callTracker.reportCallEnded();
      }
    } catch (Exception e) {
      // The tracker may be null, so it is checked before reporting; the exception is rethrown
      // after it is reported.
      if(callTracker!=null){
        callTracker.reportCallEndedWithException(e);
      }
      throw e;
    }
  }
}
