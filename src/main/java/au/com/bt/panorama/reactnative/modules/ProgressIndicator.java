/*
 * Shows and hides a single modal progress dialog for JavaScript: show and showWithKeyboard capture
 * the current activity and post showDialog to the UI thread, which inflates the progress layout
 * with the message, replaces any dialog already shown and displays the new one. hide posts a
 * dismiss of the stored dialog. The two show calls differ only in whether the soft keyboard is
 * hidden first.
 */
package au.com.bt.panorama.reactnative.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import au.com.bt.panorama.R;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class ProgressIndicator extends ReactContextBaseJavaModule {
    /**
     * Only the last dialog shown is kept: a new show first dismisses the one before. hide dismisses
     * it, and does nothing if show never ran.
     */
    private AlertDialog dialog;

    public ProgressIndicator(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ProgressIndicator";
    }


    private void showDialog(Activity currentActivity, String message, boolean consumesTouchEvents){
        //inflate the custom layout/view
        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setView gives the dialog this layout as its content.
        View customLayout = inflater.inflate(R.layout.progress_layer, null);

        TextView progressTextView = customLayout
                .findViewById(R.id.progress_message);
        progressTextView.setText(message);
        // The message is also the content description, so screen readers announce it.
        progressTextView.setContentDescription(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        // Dismissing the old dialog before the reference is replaced keeps one on screen at most;
        // otherwise the old one would stay up with no reference left to dismiss it.
        if(dialog != null){
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.setView(customLayout);

        // A transparent, wrap-content, centered window shows only the custom layout, not the
        // standard alert frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        // When the flag is set and a view has focus, the keyboard is hidden through that view's
        // window token; with no focused view there is nothing to hide.
        if(consumesTouchEvents && currentActivity.getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService( Activity.INPUT_METHOD_SERVICE );

            inputMethodManager.hideSoftInputFromWindow( currentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        dialog.show();
    }

    // JavaScript calls these on the native modules thread, so the dialog is made, shown and hidden
    // on the UI thread, in the order of the calls.
    @ReactMethod
    public void hide(){
        UiThreadUtil.runOnUiThread(() -> {
            // The reference is kept after dismissing, so a repeated hide dismisses the same dialog
            // again.
            if(dialog != null){
                dialog.dismiss();
            }
        });
    }

    @ReactMethod
    public void show(String message) {
        final Activity currentActivity = getCurrentActivity();
        // With no current activity the call is ignored and no dialog appears.
        if(currentActivity != null){
            UiThreadUtil.runOnUiThread(() -> showDialog(currentActivity,message, true));
        }
    }

    @ReactMethod
    public void showWithKeyboard(String message) {
        final Activity currentActivity = getCurrentActivity();
        if(currentActivity != null){
            UiThreadUtil.runOnUiThread(() -> showDialog(currentActivity,message, false));
        }
    }
}
