/*
 * Supplies the passcode success icon and message to the inherited setup-success screen, which
 * passcode setup opens with request code 99; onAfterCreate adds nothing to the parent.
 */
package com.dorrifen.banking.android.logon.activity;

import android.os.Bundle;

import res.DialogResources;
import res.DrawableRes;
import fc.SetupSuccessBaseActivity;

/**
 * Passcode setup success screen
 */
public class SetupSuccessPasscodeActivity extends SetupSuccessBaseActivity {

	@Override
	protected int getIconRes() {
		return DrawableRes.PASSCODE_SUCCESS_ICON;
	}

	@Override
	protected int getMessageRes() {
		return DialogResources.PASSCODE_SUCCESS_MESSAGE;
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
	}
}
