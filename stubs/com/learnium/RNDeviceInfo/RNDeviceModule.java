// Stand-in for react-native-device-info's RNDeviceModule: the device name and unique id, read from the device.
package com.learnium.RNDeviceInfo;

import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;

public class RNDeviceModule {
    private final ReactApplicationContext reactContext;

    public RNDeviceModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /** The name the user gave the device, else its model. */
    public String getDeviceNameSync() {
        String name = Settings.Global.getString(reactContext.getContentResolver(), Settings.Global.DEVICE_NAME);
        return name != null ? name : Build.MODEL;
    }

    /** ANDROID_ID: stable for this app on this device. */
    public String getUniqueIdSync() {
        return Settings.Secure.getString(reactContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
