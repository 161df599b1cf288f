/*
 * Lets the customer pick a sign-in method, working from the temporary customer id and password
 * held in the preference store. onAfterCreate builds the option list. A tap does one of three
 * things: it shows fingerprint terms and registers a fingerprint, it opens passcode setup, or it
 * records the password or customer id choice and finishes. Request code 98 comes back from the
 * no-fingerprint screen, and 99 from passcode setup or the fingerprint success screen. On a
 * successful 99, the customer id is saved, the temporary credentials are cleared and the screen
 * finishes.
 */
package com.dorrifen.banking.android.logon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.AlertDialogFragment;
import res.DialogResources;
import res.LayoutIds;
import res.LayoutRes;
import app.fingerprint.base.FingerprintException;
import app.fingerprint.base.FingerprintProvider;
import preferences.PreferenceKey;
import app.auth.model.BiometricGateway;
import app.auth.model.BiometricType;
import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityType;
import app.auth.model.SecurityTypeManager;
import services.ServiceRegistry;
import lc.Analytics;
import lc.AnalyticsEvent;
import mc.EventTrackingType;
import mc.TrackingType;
import mc.ViewTrackingType;
import oc.RemoteConfig;
import restriction.RestrictionChecker;
import logging.Logger;
import storage.PreferenceStore;
import zc.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Simplified logon
 */
public class SimplifiedLogonIntroductionActivity extends SilverFuelActivity {

	/**
	 * The key is the fully qualified class name with the suffix appended directly, with no
	 * separator between them.
	 */
	public static final String EXTRA_STARTED_FROM_BANKING_LOGIN = SimplifiedLogonIntroductionActivity.class
			.getName()
			+ "extra_started_from_banking_login";

	private static final String LOG_TAG = SimplifiedLogonIntroductionActivity.class
			.getSimpleName();

	private FingerprintProvider logonService;

	private static class OptionViewHolder {
		private TextView labelView;
		private TextView checkView;
	}

	/**
	 * One row of the options list; enabled only controls the check mark that flags the current or
	 * default method, not whether the row can be tapped.
	 */
	private static class LogonOption {
		private SecurityType type;
		private String label;
		private boolean enabled;

		private LogonOption(SecurityType type, String label, boolean enabled) {
			this.type = type;
			this.label = label;
			this.enabled = enabled;
		}
	}

	/**
	 * Filled once in onAfterCreate in a fixed order: biometric rows, pin, password, then customer
	 * id and password. Rows are read by position in both the adapter and the click handler.
	 */
	private List<LogonOption> loginOptions;

	private class LogonOptionsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return loginOptions.size();
		}

		@Override
		public LogonOption getItem(int position) {
			return loginOptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogonOption item = getItem(position);
			if (item == null) {
				return convertView;
			}

			OptionViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), LayoutRes.LIST_ITEM, null);
				holder = new OptionViewHolder();
				holder.labelView = convertView
						.findViewById(LayoutIds.LABEL_VIEW);
				holder.checkView = convertView
						.findViewById(LayoutIds.CHECK_VIEW);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}

			holder.labelView.setText(item.label);
			holder.checkView.setVisibility(item.enabled ? View.VISIBLE
					: View.GONE);

			return convertView;
		}
	}

	/**
	 * Clear currently stored credentials
	 */
	private void clearTempCredentials() {
		PreferenceStore.remove(PreferenceKey.CUSTOMER_ID_TEMP);
		PreferenceStore.remove(PreferenceKey.CUSTOMER_PASSWORD_TEMP);
	}

	private byte[] encryptWithDeviceKey() throws FingerprintException {
		// A new random alias on every call, so a repeated registration never passes the same
		// alias.
		String alias = UUID.randomUUID().toString();

		char[] passwordChars = PreferenceStore.getCharArray(
				PreferenceKey.CUSTOMER_PASSWORD_TEMP, StringUtils.EMPTY_CHARS);
		// An empty default is returned when the password key is absent, so an absent password and
		// an empty one both throw.
		if (null != passwordChars && passwordChars.length > 0) {
			return FingerprintPasscodeManager.INSTANCE.generateAndEncrypt(this,
					alias, StringUtils.toBytes(passwordChars));
		} else {
			throw new FingerprintException("Password cannot be null");
		}
	}

	/**
	 * Handle if this option should be selected by default
	 * 
	 * @param option login option type
	 * @return selected
	 */
	private boolean isDefaultOption(SecurityType option) {
		SecurityType enabledSecurityType = SecurityTypeManager.INSTANCE
				.getEnabledSecurityType();
		// Example: with no enabled type, only the customer id and password row is checked. With
		// PIN enabled, only the pin row is checked, and when BIOMETRIC is enabled every biometric
		// row is checked.
		if (null == enabledSecurityType
				&& option == SecurityType.CUSTOMER_ID_AND_PASSWORD) {
			return true;
		}
		return option == enabledSecurityType;
	}

	/**
	 * Save the customer id and clear the temporary credentials
	 */
	private void saveCustomerIdAndClear() {
		// The temporary customer id goes through saveCustomerId, which decrypts it before storing;
		// a missing id stores null.
		saveCustomerId(PreferenceStore
				.getString(PreferenceKey.CUSTOMER_ID_TEMP, null));
		clearTempCredentials();
	}

	private void logEvent(String eventName, TrackingType type) {
		Analytics.track(type, new AnalyticsEvent(eventName));
	}

	private void showFingerprintTerms() {
		// Without a registered fingerprint, the no-fingerprint screen opens first. It returns
		// RESULT_OK once a fingerprint is registered, and request 98 then calls this method again
		// to show the terms.
		if (!BiometricGateway.INSTANCE.isRegistered(this)) {
			startActivityForResult(new Intent(this,
					NoFingerprintActivity.class), 98);
			overridePendingTransition(0, 0);
		} else {
			// get device biometric name
			String deviceBiometricWording = getString(DialogResources.BIOMETRIC_NAME);
			String message = getString(DialogResources.FINGERPRINT_TERMS_FORMAT,
					deviceBiometricWording);

			showDialog(
					new AlertDialogFragment.Builder()
							.setTitleRes(DialogResources.DIALOG_TITLE)
							.setMessage(message)
							.setNegativeButtonText(
									getString(DialogResources.NEGATIVE_BUTTON_TEXT))
							.setPositiveButtonRes(DialogResources.POSITIVE_BUTTON)
							.setNegativeButtonRes(DialogResources.NEGATIVE_BUTTON)
							.setCancelable(true).setTransparent(true)
							.setPreventDuplicate(true)
							.setAccessibilityTalkBackMode(AlertDialogFragment.TalkBackMode.SUMMARY)
							.setListener(new AlertDialogFragment.ListenerAdapter() {
								@Override
								public void onNegativeClick() {
									super.onNegativeClick();
									logEvent(
											"FingerPrintDeviceAcceptanceCancel",
											EventTrackingType.EVENT);
								}

								@Override
								public void onPositiveClick(AlertDialogFragment dialog) {
									// Accepting the terms starts a fingerprint registration and
									// clears the accessibility text set for this screen.
									startRegistration(SecurityType.BIOMETRIC,
											BiometricType.FINGERPRINT);
									setAccessibilityText(null);
								}
							}).create(), "fingerprint-terms");

			logEvent("FingerPrintDeviceAcceptance", ViewTrackingType.VIEW);

		}
	}

	/**
	 * Open passcode registration for a new passcode
	 */
	private void openPasscodeSetup() {
		startActivityForResult(
				new Intent(this, PasscodeSetupActivity.class), 99);
		overridePendingTransition(0, 0);
	}

	/**
	 * Reads the started-from-banking-login extra; the value is not used
	 */
	private void readStartedFromBankingExtra() {
		getIntent()
				.getBooleanExtra(EXTRA_STARTED_FROM_BANKING_LOGIN, false);
	}

	@Override
	protected byte[] generateStorageContent() throws FingerprintException {
		// With fingerprint available, the password is encrypted under a new device alias;
		// otherwise the raw password bytes are stored. An absent or empty password throws in both
		// branches.
		if (FingerprintPasscodeManager.INSTANCE.isFingerprintAvailable(this)) {
			return encryptWithDeviceKey();
		} else {
			char[] passwordChars = PreferenceStore.getCharArray(
					PreferenceKey.CUSTOMER_PASSWORD_TEMP, StringUtils.EMPTY_CHARS);
			if (null != passwordChars && passwordChars.length > 0) {
				return StringUtils.toBytes(passwordChars);
			} else {
				throw new FingerprintException("Password cannot be null");
			}
		}
	}

	@Override
	protected void onSilverFuelReady(SecurityType securityType,
			BiometricType biometricType) {
		// successfully stored security access

		// start setup success activity
		Intent intent = new Intent(this, SetupSuccessFingerprintActivity.class);
		// Uses request code 99 like passcode setup, so both success paths share one
		// onActivityResult branch.
		startActivityForResult(intent, 99);
		overridePendingTransition(0, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void dismissProgress() {
		// do nothing
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.SIMPLIFIED_LOGON;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 98) {
			if (resultCode == RESULT_OK) {
				showFingerprintTerms();
			}
		} else if (requestCode == 99) {
			// Finishing also needs an enabled security type, so a successful result is acted on
			// only once a sign-in method has been set.
			if (resultCode == RESULT_OK
					&& null != SecurityTypeManager.INSTANCE
							.getEnabledSecurityType()) {
				saveCustomerIdAndClear();
				finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		// Set first, so every finish from this screen reports RESULT_OK, including the early exit
		// when credentials are missing.
		setResult(RESULT_OK);

		readStartedFromBankingExtra();

		// Both temporary keys must exist; otherwise a warning is logged and the screen finishes
		// with no list.
		if (PreferenceStore.contains(PreferenceKey.CUSTOMER_ID_TEMP)
				&& PreferenceStore.contains(PreferenceKey.CUSTOMER_PASSWORD_TEMP)) {
			loginOptions = new ArrayList<LogonOption>();

			// A restricted device gets no biometric or pin rows, only the password row (when
			// allowed) and the customer id row.
			if (!RestrictionChecker.isRestricted()) {
				for (BiometricType type : BiometricType.values()) {
					if (type == BiometricType.FINGERPRINT) {
						logonService = ServiceRegistry.INSTANCE.get(FingerprintProvider.class);
						BiometricGateway.BiometricHandler dialog = logonService
								.createDialog(this);
						if (dialog == null || !dialog.isEnabled()) {
							// break leaves the whole loop, so biometric types declared after
							// FINGERPRINT are skipped as well as fingerprint itself.
							break;
						}
					}

					if (BiometricGateway.INSTANCE
							.isBiometricAvailable(this, type)) {
						// Each available biometric type adds a BIOMETRIC row with the same label,
						// so two available types give two identical rows.
						SecurityType option = SecurityType.BIOMETRIC;
						loginOptions.add(new LogonOption(option,
								getString(DialogResources.LABEL_BIOMETRIC),
								isDefaultOption(option)));
					}
				}

				// 4 Digit Pin Setup
				if (RemoteConfig.getBoolean("login.4digit.enabled",
						true)) {
					SecurityType option = SecurityType.PIN;
					loginOptions.add(new LogonOption(option,
							getString(DialogResources.LABEL_PIN), isDefaultOption(option)));
				}
			}

			// Once an old customer id is marked saved, the password-only option is not offered.
			if (!PreferenceStore.getBoolean(
					PreferenceKey.OLD_CUSTOMER_ID_SAVED, false)) {
				SecurityType option = SecurityType.PASSWORD;
				loginOptions.add(new LogonOption(option,
						getString(DialogResources.LABEL_PASSWORD), isDefaultOption(option)));
			}

			// The customer id and password row is always added, so the list is never empty and the
			// count in the subtitle is at least 1.
			SecurityType option = SecurityType.CUSTOMER_ID_AND_PASSWORD;
			loginOptions.add(new LogonOption(option,
					getString(DialogResources.LABEL_CUSTOMER_ID_AND_PASSWORD),
					isDefaultOption(option)));

			final ListView listView = findViewById(LayoutIds.OPTIONS_LIST);
			listView.setAdapter(new LogonOptionsAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> v, View item,
						int position, long id) {
					LogonOption option = loginOptions.get(position);
					switch (option.type) {
					case BIOMETRIC:
						showFingerprintTerms();
						break;
					case PIN:
						// start registration for pin logon
						logEvent("WBCPinLogonRegistrationViewController",
								ViewTrackingType.VIEW);
						openPasscodeSetup();
						break;
					case PASSWORD:
						// Saves the decrypted customer id before clearing the temporary keys, so
						// the password-only method keeps a stored id.
						saveCustomerIdAndClear();
						SecurityTypeManager.INSTANCE
								.setSecurityType(SecurityType.PASSWORD);
						finish();
						break;
					case CUSTOMER_ID_AND_PASSWORD:
						PreferenceStore.remove(PreferenceKey.CUSTOMER_ID);
						clearTempCredentials();
						SecurityTypeManager.INSTANCE
								.setSecurityType(SecurityType.CUSTOMER_ID_AND_PASSWORD);
						finish();
						break;
					}
				}
			});

			// Example: a restricted device with no old id saved has two rows, so the count formats
			// as 2.
			String subtitle = getString(DialogResources.OPTIONS_COUNT_FORMAT,
					loginOptions.size());
			setTitleAndSubtitle(getString(DialogResources.TITLE_SIGN_IN), subtitle);

			logEvent("SimpleSignInHome", ViewTrackingType.VIEW);
		} else {
			Logger.warn(
					LOG_TAG,
					new Exception(
							"Simplified login screen shown, however the customer id or password values were not found."));
			finish();
		}
	}

	@Override
	protected boolean interceptBackPress() {
		return true;
	}
}
