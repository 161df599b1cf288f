/*
 * Registers and deregisters this device with a SilverFuel backend and stores signed data there,
 * turning the client's listener and error-listener pairs into one-shot boolean or store callbacks.
 * The client must be handed over through setSilverFuel before any request. An in-memory flag
 * blocks overlapping deregistrations, and each deregistration result is saved as an "unregister
 * outstanding" preference. registerDevice reads both, so a failed or pending deregistration is
 * retried and must succeed before registration starts. storeData runs an availability check first
 * and only stores when the service reports itself available.
 */
package app.auth.model;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import org.dorrifen.silverfuel.SilverFuel;
import org.dorrifen.silverfuel.object.StoreDataResponse;

import preferences.PreferenceKey;
import logging.Logger;
import storage.PreferenceStore;

public enum DeviceRegistrar {
    INSTANCE;

    /**
     * Log tag shared by the nested listener classes, which are static and so cannot reach instance
     * state.
     */
    private static final String TAG = DeviceRegistrar.class.getSimpleName();

    /**
     * Null until setSilverFuel is called; requests made before that throw inside the try blocks
     * and are reported as callback results, except in isServiceAvailable, which has no try block.
     */
    private SilverFuel silverFuel;

    /**
     * True from the start of a deregistration until its completion callback runs; registerDevice
     * and deregisterDevice both read it to refuse overlapping work.
     */
    private AtomicBoolean unregisterDeviceRequestRunning = new AtomicBoolean(false);

    /** Hands over the client that start-up created. */
    public void setSilverFuel(SilverFuel silverFuel) {
        this.silverFuel = silverFuel;
    }

    /** Callback for storing data in the backend. */
    public interface StoreDataCallback extends FailureCallback {
        /**
         * Called when the store data request completes.
         * @param success True if the request was successful.
         * @param uuid If present, contains the UUID assigned to the stored data.
         */
        void onStored(boolean success, String uuid);
    }

    /** Failure callback for the service availability check. */
    public interface FailureCallback {
        /** Called when the service availability check fails. */
        void onFailure();
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }

    /**
     * Passes the client's success flag straight to the callback, then logs the client's error
     * message when the flag is false.
     */
    private static class SilverFuelBooleanListener implements SilverFuel.SilverFuelListener<Boolean> {

        private BooleanCallback callback;

        public SilverFuelBooleanListener(BooleanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Boolean success, String errorMessage) {
            callback.onResult(success);
            if (!success) {
                Logger.error(TAG, "Silver Fuel error: " + errorMessage);
            }
        }
    }

    /**
     * Any transport-level error becomes a false result, after its message is logged.
     */
    private static class VolleyErrorListener implements Response.ErrorListener {

        private BooleanCallback callback;

        public VolleyErrorListener(BooleanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(TAG, "Volley error: " + error.getMessage());
            callback.onResult(false);
        }
    }

    /**
     * The callback gets the client's success flag, false on a network error, or false when the
     * registerDevice call itself throws.
     */
    private void registerDeviceInternal(String token, final BooleanCallback booleanCallback) {
        Logger.debug(TAG, "registerDeviceInternal");

        try {
            silverFuel.registerDevice(token,
                    new SilverFuelBooleanListener(booleanCallback),
                    new VolleyErrorListener(booleanCallback));
        } catch (Exception e) {
            Logger.exception(TAG, e);
            booleanCallback.onResult(false);
        }
    }

    /**
     * Whatever the response status, the callback receives the uuid carried by the response;
     * network errors and exceptions thrown by the call report false with a null uuid.
     */
    private void storeDataInternal(String data, byte[] signature, final StoreDataCallback storeDataCallback) {
        Logger.debug(TAG, "storeDataInternal");

        try {
            silverFuel.storeData(data, signature, new SilverFuel.SilverFuelListener<StoreDataResponse>() {
                @Override
                public void onResponse(StoreDataResponse storeDataResponse, String errorMessage) {
                    boolean success = storeDataResponse.isStatus();
                    Logger.debug(TAG, "storeDataInternal. Success: " + success);
                    storeDataCallback.onStored(success, storeDataResponse.getUuid());
                    if (!storeDataResponse.isStatus()) {
                        Logger.error(TAG, "storeDataInternal. Silver Fuel error: " + errorMessage);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(TAG, "storeDataInternal. Volley error: " + error.getMessage());
                    storeDataCallback.onStored(false, null);
                }
            });
        } catch (Exception e) {
            Logger.exception(TAG, e);
            storeDataCallback.onStored(false, null);
        }
    }

    /**
     * Deregisters without a caller callback; the result is recorded only in the
     * outstanding-unregister preference.
     */
    public void deregister() {
        deregisterDevice(null);
    }

    /**
     * A call made while another deregistration is running returns false at once and leaves both
     * the flag and the preference unchanged. Otherwise the preference is set to the inverse of the
     * result. For example, a network error gives false, the preference becomes true, and the next
     * registerDevice deregisters before it registers.
     */
    public void deregisterDevice(final BooleanCallback booleanCallback) {
        Logger.debug(TAG, "deregisterDevice");
        if (unregisterDeviceRequestRunning.get()) {
            Logger.debug(TAG, "deregisterDevice. Already running");
            if (booleanCallback != null) {
                booleanCallback.onResult(false);
            }
        } else {
            Logger.debug(TAG, "deregisterDevice. Removing AWS...");
            unregisterDeviceRequestRunning.set(true);
            deregisterDeviceInternal(new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    // The flag is cleared before the caller's callback runs. A register chained
                    // from that callback, as registerDevice does, would otherwise see a
                    // deregistration still in progress and fail.
                    unregisterDeviceRequestRunning.set(false);
                    Logger.debug(TAG, "removeSecurity. AWS success: " + result);

                    PreferenceStore.putBoolean(PreferenceKey.SILVER_FUEL_UNREGISTER_OUTSTANDING, !result);

                    if (booleanCallback != null) {
                        booleanCallback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * A network error reported by the client reaches the callback as false through
     * VolleyErrorListener, which leaves the outstanding-unregister preference set.
     */
    public void deregisterDeviceInternal(final BooleanCallback booleanCallback) {
        Logger.debug(TAG, "deregisterDeviceInternal");

        try {
            silverFuel.deregisterDevice(
                    new SilverFuelBooleanListener(new BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            booleanCallback.onResult(true);
                        }
                    }), new VolleyErrorListener(booleanCallback));
        } catch (Exception e) {
            Logger.exception(TAG, e);
            booleanCallback.onResult(true);
        }
    }

    /**
     * Reports true only when the client reports success and the error message is null or empty.
     * For example, success with the message "x" still reports false.
     */
    public void isServiceAvailable(final BooleanCallback booleanCallback) {
        Logger.debug(TAG, "isServiceAvailable");

        silverFuel.isServiceAvailable(new SilverFuel.SilverFuelListener<Boolean>() {
            @Override
            public void onResponse(Boolean success, String errorMessage) {
                if (success && (errorMessage == null || errorMessage.length() == 0)) {
                    Logger.debug(TAG, "isServiceAvailable. True");
                    booleanCallback.onResult(true);
                } else {
                    booleanCallback.onResult(false);
                    Logger.error(TAG, "isServiceAvailable. Silver Fuel error: " + errorMessage);
                }
            }
        }, new VolleyErrorListener(booleanCallback));
    }

    /**
     * There are three cases. If a deregistration is running, the result is false immediately. If
     * only the preference says an unregister is outstanding, deregisterDevice runs first and
     * registration follows only when it reports true. If neither holds, the device registers
     * directly.
     */
    public void registerDevice(final String token, final BooleanCallback callback) {
        Logger.debug(TAG, "registerDevice");

        final boolean unregisterOutstanding = PreferenceStore.getBoolean(PreferenceKey.SILVER_FUEL_UNREGISTER_OUTSTANDING, false);
        if (unregisterOutstanding || unregisterDeviceRequestRunning.get()) {
            if(unregisterDeviceRequestRunning.get()) {
                // Request to unregister is in progress, cannot start register
                Logger.debug(TAG, "registerDevice. Existing unregister found, this must finish first.");
                callback.onResult(false);
            } else {
                Logger.debug(TAG, "registerDevice. calling deregister");
                deregisterDevice(new BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        Logger.debug(TAG, "deregisterDevice. Success: " + success);
                        if (success) {
                            registerDeviceInternal(token, callback);
                        } else {
                            callback.onResult(false);
                        }
                    }
                });
            }
        } else {
            registerDeviceInternal(token, callback);
        }
    }

    /**
     * When the service is unavailable, the caller gets onFailure and never onStored, so onStored
     * only reports the outcome of an actual store attempt.
     */
    public void storeData(final String data, final byte[] signature, final StoreDataCallback storeDataCallback) {
        Logger.debug(TAG, "storeData");
        isServiceAvailable(new BooleanCallback() {
            @Override
            public void onResult(boolean serviceAvailable) {
                if (serviceAvailable) {
                    storeDataInternal(data, signature, storeDataCallback);
                } else {
                    storeDataCallback.onFailure();
                }
            }
        });
    }
}
