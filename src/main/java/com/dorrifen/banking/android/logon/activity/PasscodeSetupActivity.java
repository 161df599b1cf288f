/*
 * Runs passcode setup. A pin entry fragment in setup mode, driven by the pin pad fragment,
 * collects the pin, and its listener stores the pin in passcode and starts a PIN registration.
 * During registration, generateStorageContent encrypts the temporary customer password with that
 * passcode, and onSilverFuelReady opens the passcode success screen with request code 99. When
 * that screen returns, this activity finishes with RESULT_OK; the cancel button finishes with
 * RESULT_CANCELED instead.
 */
package com.dorrifen.banking.android.logon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dorrifen.banking.android.logon.fragment.PinEntryFragment;
import com.dorrifen.banking.android.logon.fragment.PinPadKeysFragment;

import res.DialogResources;
import res.LayoutIds;
import res.LayoutRes;
import app.fingerprint.base.FingerprintException;
import preferences.PreferenceKey;
import app.auth.model.BiometricType;
import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityType;
import app.auth.model.SecurityTypeManager;
import logging.Logger;
import storage.PreferenceStore;
import crypto.CryptoUtil;
import zc.StringUtils;

/**
 * Activity where customer sets up passcode logon.
 * This activity uses a specialized pin pad view.
 * Pin is entered twice, and silver fuel registered on completion
 */
public class PasscodeSetupActivity extends SilverFuelActivity {
    private PinPadKeysFragment pinPadFragment;
    private PinEntryFragment setupFragment;
    /**
     * Set by onPinEntered just before registration starts; encryptPasscode reads it, so it must be
     * non-null by the time generateStorageContent runs.
     */
    private String passcode;

    /**
     * Encrypt the passcode using the bound encrypter
     *
     * @param passcoderContent raw content
     * @return encrypted content
     */
    private byte[] encryptPasscode(byte[] passcoderContent) {
        // A crypto failure is logged and returns null instead of throwing, so callers must check
        // for null.
        try {
            return SecurityTypeManager.INSTANCE.encryptPasscode(this, passcoderContent, passcode);
        } catch (CryptoUtil.CryptoException e) {
            Logger.error(TAG, "Error encrypting passcode", e);
            return null;
        }
    }

    /**
     * Setup header, cancel button
     */
    private void setupHeaderAndButtons() {
        setSubtitle(DialogResources.SUBTITLE);
        setPrimaryButtonText(DialogResources.CANCEL_BUTTON_TEXT);
        setPrimaryButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With RESULT_CANCELED, the simplified logon screen's request-99 handler does
                // nothing and that screen stays open.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Instantiate and show the pin entry fragment
     */
    private void showSetupFragment() {
        setupFragment = PinEntryFragment.newInstance(PinEntryFragment.PinMode.SETUP);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(LayoutIds.FRAGMENT_CONTAINER, setupFragment);
        commitTransaction(transaction);
    }

    @Override
    protected byte[] generateStorageContent() throws FingerprintException {
        // Holds the plain password bytes until encryption succeeds, so the retry in the generic
        // catch encrypts the plain bytes and not a failed result.
        byte[] passcodeBytes = null;
        try {
            char[] passwordChars = PreferenceStore.getCharArray(PreferenceKey.CUSTOMER_PASSWORD_TEMP, StringUtils.EMPTY_CHARS);
            // A missing or empty temporary password throws FingerprintException, which the first
            // catch logs and rethrows wrapped, skipping the encryption retry.
            if (null != passwordChars && passwordChars.length > 0) {
                passcodeBytes = StringUtils.toBytes(passwordChars);
                // Encrypt passcode using normal encryption; a crypto failure (null) takes the retry below
                byte[] encrypted = encryptPasscode(passcodeBytes);
                if (null == encrypted) {
                    throw new CryptoUtil.CryptoException("Passcode not encrypted");
                }
                passcodeBytes = encrypted;
            } else {
                throw new FingerprintException("Password cannot be null");
            }
        } catch (FingerprintException exception) {
            Logger.error(TAG, "Error encrypting passcode", exception);
            throw new FingerprintException(exception);
        } catch (Exception e) {
            // Switch to the new encryption and retry
            FingerprintPasscodeManager.INSTANCE.markNewEncryption();
            // Retries once after switching to the new encryption. A second crypto failure comes
            // back as null from encryptPasscode and aborts the registration.
            passcodeBytes = encryptPasscode(passcodeBytes);
            if (null == passcodeBytes) {
                throw new FingerprintException("Passcode not encrypted");
            }
        }
        return passcodeBytes;
    }

    @Override
    protected void onSilverFuelReady(SecurityType securityType, BiometricType biometricType) {
        Intent intent = new Intent(this, SetupSuccessPasscodeActivity.class);
        startActivityForResult(intent, 99);
        overridePendingTransition(0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dismissProgress() {
        // Resets the pin entry fragment so the pin can be entered again.
        setupFragment.reset();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.PASSCODE_SETUP;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result from the success screen, including
        // cancel, ends setup with RESULT_OK.
        if (requestCode == 99) {
            setResult(RESULT_OK);
            finish();
            // Passing 0 for both animations finishes without a transition, matching the launch in
            // onSilverFuelReady.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setupHeaderAndButtons();

        setTitleAndSubtitleRes(DialogResources.TITLE_CREATE, DialogResources.SUBTITLE_CREATE);

        // The fragment must be added before attachKeypad and setListener, which dereference
        // setupFragment.
        showSetupFragment();

        // The pin pad is not added here; it is found by id, so the layout must provide it.
        pinPadFragment = (PinPadKeysFragment) getSupportFragmentManager().findFragmentById(LayoutIds.PIN_PAD);
        setupFragment.attachKeypad(pinPadFragment);

        setupFragment.setMode(PinEntryFragment.PinMode.SETUP);

        setupFragment.setListener(new PinEntryFragment.PinEntryListener() {

            /**{@inheritDoc}*/
            @Override
            public void onPinEntered(String enteredPin) {
                passcode = enteredPin;
                startRegistration(SecurityType.PIN, null);
            }

            /**{@inheritDoc}*/
            @Override
            public void onStageChanged(PinEntryFragment.PinStage stage) {
                // The first stage asks for a new pin and the second for confirmation; any stage
                // not listed leaves the title unchanged.
                switch (stage) {
                    case CREATE:
                        setTitleAndSubtitleRes(DialogResources.TITLE_CREATE, DialogResources.SUBTITLE_CREATE);
                        break;
                    case CONFIRM:
                        setTitleAndSubtitleRes(DialogResources.TITLE_CONFIRM, DialogResources.SUBTITLE_CONFIRM);
                        // Only the confirm stage focuses the title again, so TalkBack announces
                        // the changed prompt.
                        focusTitle();
                        break;
                }
            }

            /**{@inheritDoc}*/
            @Override
            public void onClear() {
            }

        });
    }

    @Override
    protected boolean interceptBackPress() {
        // Returns true to the parent's back-press hook; the exits shown here are the cancel button
        // and the success result.
        return true;
    }
}
