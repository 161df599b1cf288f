/*
 * Outcome of a credential operation: a result map, or an error code with its error.
 */
package app.biometric;

import com.facebook.react.bridge.WritableMap;

import errors.ReportableError;

public interface AuthCallback {

    void onSuccess(WritableMap result);

    void onError(String errorCode, ReportableError plainError);
}
