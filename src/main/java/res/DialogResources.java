/*
 * Collects, under short names, the string resource ids used by the sign-in screens and their
 * dialogs. Each field is a static final int copied from the generated R.string class when the
 * class is initialised, so the text itself stays in the resources. The names mix upper-case
 * constants with a few lower-case and camel-case ones, but all are plain resource ids.
 */
package res;

import au.com.bt.panorama.R;

/** String ids of the screens and their dialogs. */
public final class DialogResources {
    /**
     * The values that follow up to authFailed come from the logon_ string resources.
     */
    public static final int SUBTITLE = R.string.logon_subtitle;
    public static final int NO_FINGERPRINT_MESSAGE = R.string.logon_no_fingerprint_message;
    public static final int PASSCODE_SUCCESS_MESSAGE = R.string.logon_passcode_success_message;
    public static final int FINGERPRINT_SUCCESS_MESSAGE = R.string.logon_fingerprint_success_message;
    public static final int BIOMETRIC_NAME = R.string.logon_biometric_name;
    public static final int FINGERPRINT_TERMS_FORMAT = R.string.logon_fingerprint_terms_format;
    public static final int DIALOG_TITLE = R.string.logon_dialog_title;
    public static final int NEGATIVE_BUTTON_TEXT = R.string.logon_negative_button_text;
    public static final int POSITIVE_BUTTON = R.string.logon_positive_button;
    public static final int NEGATIVE_BUTTON = R.string.logon_negative_button;
    public static final int LABEL_BIOMETRIC = R.string.logon_label_biometric;
    public static final int LABEL_PIN = R.string.logon_label_pin;
    public static final int LABEL_PASSWORD = R.string.logon_label_password;
    public static final int LABEL_CUSTOMER_ID_AND_PASSWORD = R.string.logon_label_customer_id_and_password;
    /**
     * Its name marks it as a format string, so callers fill in an argument before showing it.
     */
    public static final int OPTIONS_COUNT_FORMAT = R.string.logon_options_count_format;
    public static final int TITLE_SIGN_IN = R.string.logon_title_sign_in;
    public static final int CANCEL_BUTTON_TEXT = R.string.logon_cancel_button_text;
    public static final int TITLE_CREATE = R.string.logon_title_create;
    public static final int SUBTITLE_CREATE = R.string.logon_subtitle_create;
    public static final int TITLE_CONFIRM = R.string.logon_title_confirm;
    public static final int SUBTITLE_CONFIRM = R.string.logon_subtitle_confirm;
    public static final int CLOSE_BUTTON_TEXT = R.string.logon_close_button;
    /**
     * These four ids belong to the date and time error dialog: its title, message and two buttons.
     */
    public static final int date_time_error_title = R.string.logon_date_time_error_title;
    public static final int date_time_error_message = R.string.logon_date_time_error_message;
    public static final int date_time_settings_button = R.string.logon_date_time_settings_button;
    public static final int date_time_cancel_button = R.string.logon_date_time_cancel_button;
    /**
     * This id comes from the fingerprint_ resources, not the logon_ ones. BiometricsHelperTest
     * expects its text as the fingerprint dialog's title after a failed attempt.
     */
    public static final int authFailed = R.string.fingerprint_auth_failed;
}
