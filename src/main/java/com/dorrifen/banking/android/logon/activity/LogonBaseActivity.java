package com.dorrifen.banking.android.logon.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorrifen.banking.android.commons.base.BaseActivity;
import com.dorrifen.banking.android.commons.base.DialogOptions;

import app.dialog.AlertDialogFragment;
import res.DialogResources;
import res.LayoutIds;
import preferences.PreferenceKey;
import app.auth.model.FingerprintPasscodeManager;
import app.auth.model.SecurityTypeManager;
import storage.PreferenceStore;
import crypto.CryptoUtil;

/**
 * Base Activity for log on flow
 */
public abstract class LogonBaseActivity extends BaseActivity {

    private TextView primaryButton;
    private Toolbar toolbar;

    @Override
    public boolean shouldSetupFonts() {
        return false;
    }

	@Override
	public void showBuiltDialog(AlertDialogFragment.Builder builder, String tag, DialogOptions options) {
		// dialogs in the logon flow use the system font
		builder.setUseSystemFont(true);
		super.showBuiltDialog(builder, tag, options);
	}

	private TextView subtitleView;
    private TextView titleView;

    /**
     * @param encodedValue encoded customer id
     * @return decoded value if able to decode, else empty
     */
    private String decryptValue(final String encodedValue) {
        // An invalid Base64 string, like a crypto failure, yields an empty string.
        try {
            byte[] bytes = Base64.decode(encodedValue, Base64.NO_WRAP);
            // The decrypted bytes are Base64-encoded again, so the stored value is Base64 text.
            // The Android ID is the key input.
            return Base64.encodeToString(CryptoUtil.decrypt(
                    SecurityTypeManager.getAndroidId(this), bytes,
                    PreferenceKey.CUSTOMER_ID_ENCRYPTION_SALT,
                    PreferenceKey.CUSTOMER_ID_ENCRYPTION_ITERATIONS,
                    PreferenceKey.CUSTOMER_ID_ENCRYPTION_IV,
                    PreferenceKey.CUSTOMER_ID_ENCRYPTION_AES_LENGTH,
                    FingerprintPasscodeManager.INSTANCE.isNewEncryption()), Base64.NO_WRAP);
        } catch (CryptoUtil.CryptoException | IllegalArgumentException e) {
            // A crypto failure yields an empty string, not null.
            return "";
        }
    }

    private void initToolbar() {
        toolbar = findViewById(LayoutIds.TOOLBAR);
        setSupportActionBar(toolbar);
        // These views exist only after onAfterCreate, so the setter methods below must be called
        // after super.onAfterCreate.
        subtitleView = findViewById(LayoutIds.SUBTITLE_VIEW);
        subtitleView.setText(getString(DialogResources.SUBTITLE));
        subtitleView.setContentDescription(getString(DialogResources.SUBTITLE));
        primaryButton = findViewById(LayoutIds.PRIMARY_BUTTON);
    }

    /**
     * Focus the title view to announce it with talk back
     */
    protected void focusTitle() {
        // titleView is null until onAfterCreate looks it up.
        if(null != titleView){
            titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }


    /**
     * Decrypt and store the customer id
     *
     * @param encryptedId encrypted customer id
     */
    protected void saveCustomerId(String encryptedId) {
        String customerId = null;
        try {
            // Attempt to decrypt using old method first
            if(null!=encryptedId){
                // A null id stores null. An id that the old method cannot decrypt (empty result)
                // is retried with the new method.
                customerId = decryptValue(encryptedId);
                if (customerId.isEmpty()) {
                    throw new CryptoUtil.CryptoException("Old method failed");
                }
            }
        } catch (Exception e) {
            // Fallback to attempting decryption using new method
            FingerprintPasscodeManager.INSTANCE.markNewEncryption();
            customerId = decryptValue(encryptedId);
        }
        PreferenceStore.putString(PreferenceKey.CUSTOMER_ID, customerId);
    }

    /**
     * Set the primary button click listener
     *
     * @param listener click listener
     */
    protected void setPrimaryButtonListener(View.OnClickListener listener) {
        primaryButton.setOnClickListener(listener);
    }

    /**
     * Set and show the subtitle
     *
     * @param id subtitle string id
     */
    protected void setSubtitle(int id) {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(getString(id));
        subtitleView.setContentDescription(getString(id));
    }

    /**
     * Show the primary button and set the text
     *
     * @param id button text
     */
    protected void setPrimaryButtonText(int id) {
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(getString(id));
    }


    /**
     * Set to the supplied resource id, with no subtitle
     *
     * @param id title resource id
     */
    protected void setTitleRes(int id) {
        setTitle(getString(id));
    }

    /**
     * Set to the supplied resource ids of title, with subtitle
     *
     * @param title title resource id
     * @param subtitle subtitle resource id
     */
    protected void setTitleAndSubtitleRes(int title, int subtitle){
    	setTitleAndSubtitle(getString(title), getString(subtitle));
    }

    /**
     * Set title, same content description as title
     *
     * @param title title text
     */
    protected void setTitle(String title) {
        setTitleAndSubtitle(title, null);
    }

    /**
     * Set to the supplied title and subtitle, specifying the contentDescription
     *
     */
    protected void setTitleAndSubtitle(String title, String subtitle) {
    	if (titleView != null) {
			titleView.setText(title);
		}

		// a null subtitle means the accessibility text is the title itself
		if (subtitle != null) {
	    	setAccessibilityText(subtitle);
	    	titleView.setContentDescription(subtitle);
	    } else {
	    	setAccessibilityText(title);
	    }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        initToolbar();

        // Looked up after initToolbar and focused straight away, so TalkBack announces the title
        // on open.
        titleView = findViewById(LayoutIds.TITLE_VIEW);
        focusTitle();
    }
}
