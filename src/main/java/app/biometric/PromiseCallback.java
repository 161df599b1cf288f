/*
 * Bridges AuthCallback to a React Native Promise: success resolves with the result map, and errors
 * reject with the code and plainError.getError().
 */
package app.biometric;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import errors.ReportableError;

public class PromiseCallback implements AuthCallback {
    private final Promise promise;

    public PromiseCallback(Promise promise) {
        this.promise = promise;
    }

    @Override
    public void onSuccess(WritableMap result) {
        promise.resolve(result);
    }

    @Override
    public void onError(String errorCode, ReportableError plainError) {
        promise.reject(errorCode, plainError.getError());
    }
}
