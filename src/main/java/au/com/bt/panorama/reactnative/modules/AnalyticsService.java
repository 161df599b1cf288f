/*
 * Exposes MobileCore identity and tracking to JavaScript: it appends visitor information to URLs,
 * reports the Experience Cloud ID together with the visitor ID of type "panoid", and forwards
 * action and state tracking with context values turned into strings.
 */
package au.com.bt.panorama.reactnative.modules;

import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.VisitorID;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import app.biometric.ResultCallback;

public class AnalyticsService extends ReactContextBaseJavaModule {

  private static String SERVICE_NAME = "AnalyticsService";

  public AnalyticsService(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return SERVICE_NAME;
  }

  /**
   * Scans the visitor identifiers for the first whose type matches "panoid" ignoring case and
   * passes its ID on; with no match or a null list, the callback gets an empty string.
   */
  public static void getPanoramaId(ResultCallback<String> cb) {
    Identity.getIdentifiers(visitors -> {
      String panoramaId = "";
      if (visitors != null) {
        for (VisitorID visitorID : visitors) {
          if ("panoid".equalsIgnoreCase(visitorID.getIdType())) {
            panoramaId = visitorID.getId();
            break;
          }
        }
      }
      cb.accept(panoramaId);
    });
  }

  @ReactMethod
  public void appendVisitorInfoForURL(String url, final Promise promise) {
    final WritableMap resultMap = Arguments.createMap();

    // The promise resolves only when the identity callback runs, always with success true; nothing
    // here rejects it.
    Identity.appendVisitorInfoForURL(url, updatedURL -> {
      resultMap.putBoolean("success", true);
      resultMap.putString("url", updatedURL);
      promise.resolve(resultMap);
    });
  }

  @ReactMethod
  public void getTrackingIds(final Promise promise) {
    final WritableMap resultMap = Arguments.createMap();

    // The lookups are chained, the panoid lookup running inside the cloud ID callback, so the
    // promise resolves once, after both have answered.
    Identity.getExperienceCloudId(marketingCloudId -> getPanoramaId(panoramaId -> {
      resultMap.putBoolean("success", true);
      resultMap.putString("marketingCloudId", marketingCloudId);
      resultMap.putString("panoramaId", panoramaId);
      promise.resolve(resultMap);
    }));
  }

  @ReactMethod
  public void trackAction(String action, ReadableMap contextData) {
    Map<String, String> stringObjects = new HashMap<>();

    // Null values are dropped and the rest turned into strings; a JavaScript number arrives as a
    // Double, so 3 becomes "3.0", and true becomes "true".
    for (Map.Entry<String,Object>entry : contextData.toHashMap().entrySet()) {
      if (entry.getValue() != null)
        stringObjects.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    MobileCore.trackAction(action, stringObjects);
  }

  @ReactMethod
  public void trackState(String state, ReadableMap contextData) {
    Map<String, String> stringObjects = new HashMap<>();

    // Same conversion as in trackAction.
    for (Map.Entry<String,Object>entry : contextData.toHashMap().entrySet()) {
      if (entry.getValue() != null)
        stringObjects.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    MobileCore.trackState(state, stringObjects);
  }

}
