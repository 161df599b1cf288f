/*
 * Empty-state screen shown while no fingerprint is enrolled. Its settings button logs an analytics
 * action and opens the system security settings. Each time the screen resumes, it asks the
 * fingerprint provider whether fingerprints are available and registered, and if so it closes
 * itself with RESULT_OK, so coming back from settings after enrolling finishes it.
 */
package com.dorrifen.banking.android.logon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import res.DialogResources;
import res.LayoutIds;
import res.LayoutRes;
import app.fingerprint.base.FingerprintProvider;
import services.ServiceRegistry;
import lc.Analytics;
import lc.AnalyticsEvent;
import mc.ViewTrackingType;

/**
 * Empty state to advise that no fingerprints are registered
 */
public class NoFingerprintActivity extends LogonBaseActivity {
    @Override
    protected int getLayoutResId() {
        return LayoutRes.NO_FINGERPRINT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key; other menu items go to the parent.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FingerprintProvider logonService = ServiceRegistry.INSTANCE.get(FingerprintProvider.class);
        // Both checks must pass; until then the screen stays open and sets no result here.
        if(logonService.createDialog(this).isAvailable(this) && logonService.createDialog(this).isRegistered(this)){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onBeforeSetContentView(Bundle savedInstanceState) {
        super.onBeforeSetContentView(savedInstanceState);

    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        Button settingsButton = findViewById(LayoutIds.SETTINGS_BUTTON);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.track(
                        ViewTrackingType.ACTION,
                        new AnalyticsEvent("FingerPrintSettingsConfirm")
                );

                // This only opens settings; enrolment is detected later by onResume, not by a
                // result from this intent.
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        });

	    setAccessibilityTextResId(DialogResources.NO_FINGERPRINT_MESSAGE);
    }
}
