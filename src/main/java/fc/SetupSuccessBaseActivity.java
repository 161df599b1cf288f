package fc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrifen.banking.android.logon.activity.LogonBaseActivity;

import res.DialogResources;
import res.LayoutIds;
import res.LayoutRes;

/**
 * A set-up success screen: the subclass's icon and message, and a close button. Set-up has already
 * succeeded, so every way out returns RESULT_OK to the caller.
 */
public abstract class SetupSuccessBaseActivity extends LogonBaseActivity {

    protected abstract int getIconRes();

    protected abstract int getMessageRes();

    @Override
    protected int getLayoutResId() {
        return LayoutRes.SETUP_SUCCESS;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setResult(RESULT_OK);

        ((ImageView) findViewById(LayoutIds.SUCCESS_ICON)).setImageResource(getIconRes());
        ((TextView) findViewById(LayoutIds.SUCCESS_MESSAGE)).setText(getMessageRes());
        setAccessibilityTextResId(getMessageRes());

        setPrimaryButtonText(DialogResources.CLOSE_BUTTON_TEXT);
        setPrimaryButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
