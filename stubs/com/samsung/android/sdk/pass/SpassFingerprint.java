// Stands in for Samsung Pass's fingerprint client. Samsung's fingerprint service is not on this
// device, so every call that needs it fails as the SDK does without the service.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    /** The result that onFinished gives for a recognised finger. */
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;

    public interface IdentifyListener {
        void onFinished(int result);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        throw new UnsupportedOperationException("Samsung fingerprint service not present");
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("Samsung fingerprint service not present");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("No identification is running");
    }
}
