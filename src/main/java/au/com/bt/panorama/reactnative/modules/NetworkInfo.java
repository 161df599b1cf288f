/*
 * Answers JavaScript's connectivity query by asking ConnectionErrorHelper whether the device is
 * connected and resolving a map with success always true and notReachable set to the opposite, so
 * a connected device gives notReachable false.
 */
package au.com.bt.panorama.reactnative.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import app.dialog.ConnectionErrorHelper;

public class NetworkInfo extends ReactContextBaseJavaModule {

  private static String SERVICE_NAME = "NetworkInfo";

  public NetworkInfo(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return SERVICE_NAME;
  }

  @ReactMethod
  public void internetConnection(Promise promise){
    final WritableMap resultMap = Arguments.createMap();
    boolean isConnected = ConnectionErrorHelper.isConnected(getReactApplicationContext());
    resultMap.putBoolean("success", true);
    // The promise is never rejected; having no connection shows only as notReachable true.
    resultMap.putBoolean("notReachable", !isConnected);
    promise.resolve(resultMap);
  }
}
