// Stands in for Samsung Pass (com.samsung.android.sdk.pass.Spass). Samsung's fingerprint service
// is not on this device, so initialize refuses it as the SDK does on a device it does not support.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException("This is not a Samsung device");
        }
        throw new UnsupportedOperationException("Samsung fingerprint service not present");
    }

    public boolean isFeatureEnabled(int feature) {
        throw new IllegalStateException("Spass is not initialized");
    }
}
