package com.dorrifen.banking.android.commons.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** True when the user has turned off the network-provided (automatic) date and time. */
    public static boolean isAutomaticDateTimeTurnedOff(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 0;
    }
}
