/*
 * Registers the device for the signed-in customer and then stores subclass-generated bytes under a
 * fresh random identifier, handing over to the subclass when both steps succeed. startRegistration
 * checks that the security type enables silver fuel and that the device is online, shows progress
 * and asks DeviceRegistrar to register the device. A positive result leads to registerSilverFuel,
 * which stores the content and, on success, saves the identifier and the chosen security types
 * before calling onSilverFuelReady. A failure at any step hides progress and shows a dialog, and a
 * failed store also removes any saved identifier.
 */
package com.dorrifen.banking.android.logon.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dorrifen.banking.android.commons.util.DeviceUtil;

import java.util.UUID;

import app.auth.model.BiometricType;
import app.auth.model.DeviceRegistrar;
import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityType;
import app.auth.model.SecurityTypeManager;
import app.dialog.ConnectionErrorHelper;
import app.dialog.AlertDialogFragment;
import app.fingerprint.base.FingerprintException;
import logging.Logger;
import preferences.PreferenceKey;
import res.DialogResources;
import storage.PreferenceStore;

public abstract class SilverFuelActivity extends LogonBaseActivity {

    public static final String TAG = SilverFuelActivity.class.getSimpleName();

    /**
     * The positive button opens the system date settings and the other callbacks do nothing. Both
     * progress indicators are hidden once the dialog is shown.
     */
    private void showDateTimeError(final Context context) {
        showDialog(new AlertDialogFragment.Builder()
                .setTitleRes(DialogResources.date_time_error_title)
                .setMessageRes(DialogResources.date_time_error_message)
                .setPositiveButtonRes(DialogResources.date_time_settings_button)
                .setNegativeButtonRes(DialogResources.date_time_cancel_button)
                .setListener(new AlertDialogFragment.Listener() {
                              @Override
                              public void onPositiveClick(AlertDialogFragment dialog) {
                                  context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                              }

                              @Override
                              public void onDismissed() {

                              }

                              @Override
                              public void onCancelled() {

                              }

                              @Override
                              public void onNegativeClick() {

                              }
                          }
                ).create(), context.getString(DialogResources.date_time_error_title));

        toggleProgressDialog(false);
        dismissProgress();
    }

    /**
     * When silver fuel is not enabled for this type it returns at once, without touching progress
     * or calling the backend. When offline, it hides progress and shows the connection error
     * instead.
     */
    protected void startRegistration(final SecurityType securityType, final BiometricType biometricType) {
        if (!securityType.isSilverFuelEnabled()) {
            return;
        }

        if (!ConnectionErrorHelper.isConnected(this)) {
            dismissProgress();
            ConnectionErrorHelper.showConnectionError(this);
            return;
        }

        // Falls back to an empty string when no temporary customer id is saved, and that value is
        // passed to the registrar unchanged.
        final String customerId = PreferenceStore.getString(PreferenceKey.CUSTOMER_ID_TEMP, "");

        // Show loading circle when talking to the backend
        toggleProgressDialog(true);

        // A true result continues to storage, and false ends in the generic error dialog.
        DeviceRegistrar.INSTANCE.registerDevice(customerId, new DeviceRegistrar.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    registerSilverFuel(securityType, biometricType);
                } else {
                    Logger.debug(TAG, "Unable to register device. Request failed");
                    showSilverFuelError();
                }
            }
        });
    }

    private void registerSilverFuel(final SecurityType securityType, final BiometricType biometricType) {
        // Each attempt uses a new random UUID as the key the content is stored under.
        UUID generatedUUID = UUID.randomUUID();
        byte[] content;
        // If the subclass cannot produce the content, nothing is stored and the generic error
        // dialog is shown, which also hides progress.
        try {
            content = generateStorageContent();
        } catch (FingerprintException e) {
            Logger.debug(TAG, "Could not create storage content.");
            showSilverFuelError();
            return;
        }

        final String identifier = generatedUUID.toString();

        DeviceRegistrar.INSTANCE.storeData(identifier, content, new DeviceRegistrar.StoreDataCallback() {
            @Override
            public void onStored(boolean succeeded, String uuid) {
                if (succeeded) {
                    // The fingerprint is marked enabled only when biometric security was chosen
                    // and fingerprint is available on this device at that moment.
                    if (SecurityType.BIOMETRIC == securityType && FingerprintPasscodeManager.INSTANCE.isFingerprintAvailable(SilverFuelActivity.this)) {
                        FingerprintPasscodeManager.INSTANCE.markFingerprintEnabled();
                    }
                    // The identifier is persisted only after a successful store, so the saved
                    // value always names content the registrar accepted.
                    PreferenceStore.putString(PreferenceKey.SILVER_FUEL_PASSWORD_UUID, identifier);
                    toggleProgressDialog(false);
                    SecurityTypeManager.INSTANCE.saveSecurityTypes(securityType, biometricType);
                    onSilverFuelReady(securityType, biometricType);

                } else {
                    // A rejected store clears any earlier identifier. If automatic date and time
                    // is turned off, the user is sent toward the date settings instead of the
                    // generic error.
                    PreferenceStore.remove(PreferenceKey.SILVER_FUEL_PASSWORD_UUID);
                    if (DeviceUtil.isAutomaticDateTimeTurnedOff(SilverFuelActivity.this)) {
                        showDateTimeError(SilverFuelActivity.this);
                    } else {
                        showSilverFuelError();
                    }
                }
            }

            @Override
            public void onFailure() {
                // Same clearing as a rejected store, but shown as the unavailable dialog.
                PreferenceStore.remove(PreferenceKey.SILVER_FUEL_PASSWORD_UUID);
                showSilverFuelUnavailable();
            }
        });
    }

    /**
     * Called only after storage succeeded and the security types were saved.
     */
    protected abstract void onSilverFuelReady(SecurityType securityType, BiometricType biometricType);

    /**
     * This dialog and the unavailable one below show the same text and differ only in their
     * fragment tag.
     */
    protected void showSilverFuelError() {
        Logger.debug(TAG, "Silver fuel error occurred");
        dismissProgress();
        toggleProgressDialog(false);
        showDialog(new AlertDialogFragment.Builder()
                .setTitle("A problem occurred")
                .setMessage("Please try again later")
                .create(), "silver-fuel-error");
    }


    protected void showSilverFuelUnavailable() {
        Logger.debug(TAG, "Silver fuel not available");
        dismissProgress();
        toggleProgressDialog(false);
        showDialog(new AlertDialogFragment.Builder()
                .setTitle("A problem occurred")
                .setMessage("Please try again later")
                .create(), "silver-fuel-unavailable");
    }

    /**
     * Subclass-defined progress hiding, always called together with toggleProgressDialog(false) on
     * error paths.
     */
    protected abstract void dismissProgress();

    /**
     * Supplies the bytes registerSilverFuel stores, and throwing aborts registration with the
     * error dialog.
     */
    protected abstract byte[] generateStorageContent() throws FingerprintException;

}
