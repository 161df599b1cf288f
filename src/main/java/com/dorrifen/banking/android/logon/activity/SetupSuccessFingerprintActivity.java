/*
 * Supplies the fingerprint success icon and message to the inherited setup-success screen, which
 * the simplified logon screen opens after a fingerprint registration; onAfterCreate adds nothing
 * to the parent.
 */
package com.dorrifen.banking.android.logon.activity;

import android.os.Bundle;

import res.DialogResources;
import res.DrawableRes;
import fc.SetupSuccessBaseActivity;

/**
 * Show the fingerprint success screen on fingerprint setup
 */
public class SetupSuccessFingerprintActivity extends SetupSuccessBaseActivity {

	@Override
	protected int getIconRes() {
		return DrawableRes.FINGERPRINT_SUCCESS_ICON;
	}

	@Override
	protected int getMessageRes() {
		return DialogResources.FINGERPRINT_SUCCESS_MESSAGE;
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
	}
}
