/*
 * Shows an AlertDialog that prompts for a fingerprint, runs a scan through the subclass's
 * authenticate, and reports how the prompt ended through DismissCallback.onDialogClosed: 0 after a
 * successful scan, 4 from the use-password button and 8 on cancel. showDialog fills the layout
 * from AuthOptions, creates the CancellationSignal that subclasses hand to the scanner, and then
 * starts the scan. The dialog and signal fields are shared by showDialog, its listeners and
 * cancelAuthentication, and each showDialog call replaces both. Failed scans and errors keep the
 * dialog open and only change its title text and icon.
 */
package app.fingerprint.base;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import androidx.core.os.CancellationSignal;

import drawables.DrawableLoader;

import res.DialogResources;
import res.DrawableRes;
import res.LayoutIds;
import res.LayoutRes;
import res.ResTextColors;

import authoptions.AuthOptions;

import zc.StringUtils;

public abstract class FingerprintDialogBase extends FingerprintManagerCompat.AuthenticationCallback {
    /**
     * Null until showDialog first runs, which is why setDialogVisible checks it.
     */
    protected AlertDialog dialog;
    /**
     * Replaced on each showDialog and set to null by cancelAuthentication. Subclasses read it
     * inside authenticate, so it must exist before that call.
     */
    protected CancellationSignal cancellationSignal;

    public abstract boolean hasEnrolledFingerprints(Context context);

    public abstract boolean isHardwareAvailable(Context context);

    public abstract void authenticate(FingerprintManagerCompat.CryptoObject cryptoObject, Context context, FingerprintManagerCompat.AuthenticationCallback authHandler);

    public interface DismissCallback {
        void onDialogClosed(int reason);
    }

    /**
     * A dialog needs a live window, so a non-Activity context or a finishing activity skips
     * showing it. The scan still starts.
     */
    private boolean isActivityActive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void applyStatus(Context context, String message, ImageView statusImageView, TextView statusTextView, AuthOptions options) {
        // An option id of zero or less means unset, and the default icon or color is used instead.
        int iconRes = options.statusIconRes() > 0 ? options.statusIconRes() : DrawableRes.statusIcon;
        int textColor = options.statusColorRes() > 0 ? options.statusColorRes() : ResTextColors.statusText;
        statusImageView.setImageDrawable(DrawableLoader.getDrawable(context, iconRes));
        statusTextView.setText(message);
        statusTextView.setTextColor(ContextCompat.getColor(context, textColor));
    }

    protected void setDialogVisible(boolean visible) {
        // Safe to call before any dialog exists. Hiding only dismisses a dialog that is actually
        // showing.
        if (dialog != null) {
            if (visible) {
                dialog.show();
            } else {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    public void showDialog(FingerprintManagerCompat.CryptoObject cryptoObject, final Context context, final DismissCallback dismissCallback, final AuthOptions options) {
        // Created before authenticate is called at the end of this method, because the subclass
        // passes this field to the scanner.
        cancellationSignal = new CancellationSignal();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(LayoutRes.fingerprintDialog, null);
        final TextView tvTitle = dialogView.findViewById(LayoutIds.title);
        final TextView tvDescription = dialogView.findViewById(LayoutIds.description);
        final TextView tvMessage = dialogView.findViewById(LayoutIds.message);
        final Button btnUsePassword = dialogView.findViewById(LayoutIds.usePasswordButton);
        final ImageView imgIcon = dialogView.findViewById(LayoutIds.icon);
        // Each view keeps its layout default unless the matching option holds a resource id
        // greater than zero.
        if (options.messageRes() > 0) {
            tvMessage.setText(context.getString(options.messageRes()));
        }
        if (options.buttonTextRes() > 0) {
            btnUsePassword.setText(context.getString(options.buttonTextRes()));
        }
        if (options.iconRes() > 0) {
            imgIcon.setImageDrawable(DrawableLoader.getDrawable(context, options.iconRes()));
        }
        if (options.titleColorRes() > 0) {
            tvTitle.setTextColor(ContextCompat.getColor(context, options.titleColorRes()));
        }
        // A description resource takes precedence over descriptionText. The text is used only when
        // no resource is set and the text is non-empty.
        if (options.descriptionRes() > 0) {
            tvDescription.setText(context.getString(options.descriptionRes()));
        } else if (!StringUtils.isEmpty(options.descriptionText())) {
            tvDescription.setText(options.descriptionText());
        }
        if (options.descriptionColorRes() > 0) {
            tvDescription.setTextColor(ContextCompat.getColor(context, options.descriptionColorRes()));
        }
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before cancelling matters. cancel() runs the onCancel listener registered
                // below, which reports 8 only while the dialog is showing, so this order produces
                // a single report.
                setDialogVisible(false);
                cancelAuthentication();
                dismissCallback.onDialogClosed(8);
            }
        };
        final View.OnClickListener usePasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the cancel button, so the signal's listener stays silent and only
                // 4 is reported.
                setDialogVisible(false);
                cancelAuthentication();
                dismissCallback.onDialogClosed(4);
            }
        };
        InstrumentationCallbacks.setOnClickListenerCalled(dialogView.findViewById(LayoutIds.cancel), cancelListener);
        InstrumentationCallbacks.setOnClickListenerCalled(btnUsePassword, usePasswordListener);

        // Not cancelable, so back presses and outside taps cannot close it. Only the two buttons,
        // a successful scan or the signal can close it.
        dialog = new AlertDialog.Builder(context).setCancelable(false).setView(dialogView).create();
        if (isActivityActive(context)) {
            setDialogVisible(true);
        }

        // Covers a cancel triggered from outside, such as a direct cancelAuthentication call while
        // the dialog is up. That path hides the dialog and reports 8.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (dialog != null && dialog.isShowing()) {
                    setDialogVisible(false);
                    dismissCallback.onDialogClosed(8);
                }
            }
        });

        authenticate(cryptoObject, context, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // A cancellation leaves the status as it is. Other errors are shown in the title
                // view.
                if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    applyStatus(context, errString.toString(), imgIcon, tvTitle, options);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match shows the authFailed string, and the dialog stays
                // open for another try.
                applyStatus(context, context.getString(DialogResources.authFailed), imgIcon, tvTitle, options);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Success hides the dialog and reports 0 without cancelling the signal.
                setDialogVisible(false);
                dismissCallback.onDialogClosed(0);
            }
        });
    }

    public void cancelAuthentication() {
        // Clearing the field makes repeat calls do nothing until showDialog creates a new signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
