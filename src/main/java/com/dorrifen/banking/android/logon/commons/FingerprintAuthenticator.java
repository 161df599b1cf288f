/*
 * Adapts fingerprint identification from the SPass SDK to the androidx AuthenticationCallback
 * contract that FingerprintDialogBase expects. authenticate creates one SpassFingerprint on first
 * use and builds a listener that turns the SDK's finish code into success (carrying the given
 * CryptoObject) or failure. It also links the inherited cancellationSignal to cancelIdentify. The
 * identifying flag allows only one identification to run at a time and is cleared on finish, on
 * cancel, or when starting fails.
 */
package com.dorrifen.banking.android.logon.commons;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import androidx.core.os.CancellationSignal;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject;
import app.fingerprint.base.FingerprintDialogBase;
import logging.Logger;

/**
 * Samsung fingerprint authenticator - use the Samsung SPass SDK
 */
public class FingerprintAuthenticator extends FingerprintDialogBase {

    private static final String TAG = "a";

    private Spass spass;

    private SpassFingerprint fingerprint;

    /**
     * True from a successful start until onFinished or a cancel, and it blocks a second
     * startIdentify in the meantime.
     */
    private boolean identifying = false;

    private SpassFingerprint.IdentifyListener identifyListener;

    public FingerprintAuthenticator() {
        new Handler();
    }

    /**
     * Does nothing unless a run is in progress. An IllegalStateException from the SDK is logged,
     * and the flag is still cleared.
     */
    private void cancelIdentify() {
        if (identifying && fingerprint != null) {
            try {
                fingerprint.cancelIdentify();
            } catch (IllegalStateException ise) {
                Logger.warn(TAG, ise);
            }

            identifying = false;
        }
    }

    /**
     * The flag is reset when the SDK throws, so a failed start does not block later attempts.
     */
    private void startIdentify(SpassFingerprint.IdentifyListener listener) {
        if (!identifying) {
            identifying = true;
            try {
                fingerprint.startIdentify(listener);
            } catch (IllegalStateException ise) {
                Logger.warn(TAG, ise);
                identifying = false;
            }
        }
    }


    @Override
    public void authenticate(CryptoObject cryptoObject, Context context, AuthenticationCallback callback) {
        // The first context given is used to create the SDK object, which is then reused by later
        // calls.
        if (fingerprint == null) {
            fingerprint = new SpassFingerprint(context);
        }

        // Only onFinished matters here: it reports the result to the callback, and clearing the flag
        // lets the next authenticate start again. The other events are ignored.
        identifyListener = new SpassFingerprint.IdentifyListener() {

            @Override
            public void onFinished(int result) {
                identifying = false;
                // Only the success status counts, and every other result code is reported as a
                // failed attempt.
                if (result == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                    callback.onAuthenticationSucceeded(new AuthenticationResult(cryptoObject));
                } else {
                    callback.onAuthenticationFailed();
                }
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCompleted() {

            }
        };

        // Cancelling the inherited signal stops the running SDK identification through
        // cancelIdentify.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {

            @Override
            public void onCancel() {
                cancelIdentify();
            }
        });
        startIdentify(identifyListener);
    }

    @Override
    public boolean isHardwareAvailable(Context context) {
        // The answer comes from hasRegisteredFinger. An unsupported device logs an error and
        // reports false.
        SpassFingerprint spassFingerprint = new SpassFingerprint(context);
        try {
            return spassFingerprint.hasRegisteredFinger();
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, e);

            return false;
        }
    }

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        // A new Spass is created and initialised on each call. Either unsupported-exception type
        // means false, and otherwise the device fingerprint feature flag decides.
        spass = new Spass();

        try {
            spass.initialize(context);
        } catch (SsdkUnsupportedException e) {
            return false;
        } catch (UnsupportedOperationException e) {
            return false;
        }

        return spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
    }
}
