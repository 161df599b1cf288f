/*
 * Reads and writes app configuration kept in PreferenceStore under ConfigServiceKeys: getConfig
 * returns every known key with its stored value or default, setConfig writes one key found by
 * name, and getBaseUrl serves native code the base URL with a fixed default.
 */
package au.com.bt.panorama.reactnative.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.learnium.RNDeviceInfo.RNDeviceModule;

import moduleinfo.NamedModule;

import storage.PreferenceStore;

@NamedModule(name = ConfigService.NAME)
public class ConfigService extends ReactContextBaseJavaModule {
  static final String NAME = "ConfigService";

  static String BASE_URL_DEFAULT = "https://www.portal.example/";

  /**
   * Supplies the device name and unique ID that getConfig uses as defaults.
   */
  private final RNDeviceModule deviceModule;

  public static String getBaseUrl() {
    return PreferenceStore.getString(ConfigServiceKeys.BASE_URL_KEY, BASE_URL_DEFAULT);
  }

  public ConfigService(ReactApplicationContext reactContext) {
    super(reactContext);
    this.deviceModule = new RNDeviceModule(getReactApplicationContext());
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void getConfig(Promise promise) {
    WritableMap map = Arguments.createMap();

    for (ConfigServiceKeys key : ConfigServiceKeys.values()) {
      String defaultValue = key.getDefaultValue();

      // For the device name and ID the key's own default is replaced by the device module's value,
      // so an unset entry still reports the actual device.
      if (ConfigServiceKeys.DEVICE_NAME == key) {
        defaultValue = deviceModule.getDeviceNameSync();
      } else if (ConfigServiceKeys.DEVICE_ID == key) {
        defaultValue = deviceModule.getUniqueIdSync();
      }

      // The unknown key is left out of the map; every other key is written under its name.
      if (!ConfigServiceKeys.UNKNOWN_KEY.equals(key)) {
        map.putString(key.getName(), PreferenceStore.getString(key, defaultValue));
      }
    }

    promise.resolve(map);
  }

  @ReactMethod
  public void setConfig(String keyName, String value, Promise promise) {
    ConfigServiceKeys key = ConfigServiceKeys.fromKey(keyName);

    // The promise resolves with the result of PreferenceStore.putString and is never rejected here.
    boolean successfullySet = PreferenceStore.putString(key, value);

    promise.resolve(successfullySet);
  }

  @ReactMethod
  public void isDebugBuild(Promise promise) {
    promise.resolve(isNonProdBuild());
  }

  /**
   * Returns false unconditionally, so isDebugBuild always resolves false.
   */
  private static boolean isNonProdBuild() {
    return false;
  }

}
