/*
 * Mixes two kinds of resource id under short names. The R.layout values can be inflated as whole
 * layouts, while the R.id values only name views that are looked up inside an inflated layout. The
 * two kinds cannot be swapped: passing a view id where a layout is expected fails, and so does the
 * reverse.
 */
package res;

import au.com.bt.panorama.R;

/** Layout and view ids. */
public final class LayoutIds {
    /**
     * The first six fields are R.layout ids for the alert dialog's parts, including two button
     * rows, one horizontal and one vertical.
     */
    public static final int progressDialog = R.layout.alert_progress;
    public static final int progressDialogWithMessage = R.layout.alert_progress_message;
    public static final int dialog = R.layout.alert_dialog;
    public static final int dialogScrollable = R.layout.alert_dialog_scrollable;
    public static final int buttonsHorizontal = R.layout.alert_buttons_horizontal;
    public static final int buttonsVertical = R.layout.alert_buttons_vertical;
    /**
     * From here on the values are R.id view ids, except for recents_item at the end.
     */
    public static final int pin_error_text = R.id.logon_pin_error_text;
    /**
     * There are four dot views, so the PIN pad shows at most four entered digits.
     */
    public static final int pin_dot_1 = R.id.logon_pin_dot_1;
    public static final int pin_dot_2 = R.id.logon_pin_dot_2;
    public static final int pin_dot_3 = R.id.logon_pin_dot_3;
    public static final int pin_dot_4 = R.id.logon_pin_dot_4;
    /**
     * There is one key view for each digit 0 to 9, plus a delete key.
     */
    public static final int pin_key_0 = R.id.logon_pin_key_0;
    public static final int pin_key_1 = R.id.logon_pin_key_1;
    public static final int pin_key_2 = R.id.logon_pin_key_2;
    public static final int pin_key_3 = R.id.logon_pin_key_3;
    public static final int pin_key_4 = R.id.logon_pin_key_4;
    public static final int pin_key_5 = R.id.logon_pin_key_5;
    public static final int pin_key_6 = R.id.logon_pin_key_6;
    public static final int pin_key_7 = R.id.logon_pin_key_7;
    public static final int pin_key_8 = R.id.logon_pin_key_8;
    public static final int pin_key_9 = R.id.logon_pin_key_9;
    public static final int pin_key_delete = R.id.logon_pin_key_delete;
    public static final int TOOLBAR = R.id.logon_toolbar;
    public static final int TITLE_VIEW = R.id.logon_title;
    public static final int SUBTITLE_VIEW = R.id.logon_subtitle;
    public static final int PRIMARY_BUTTON = R.id.logon_primary_button;
    public static final int SETTINGS_BUTTON = R.id.logon_settings_button;
    public static final int LABEL_VIEW = R.id.logon_option_label;
    public static final int CHECK_VIEW = R.id.logon_option_check;
    public static final int OPTIONS_LIST = R.id.logon_options_list;
    public static final int FRAGMENT_CONTAINER = R.id.logon_fragment_container;
    public static final int PIN_PAD = R.id.logon_pin_pad;
    public static final int SUCCESS_ICON = R.id.logon_success_icon;
    public static final int SUCCESS_MESSAGE = R.id.logon_success_message;
    /**
     * These six ids belong to the fingerprint dialog. BiometricsHelperTest looks up
     * fingerprint_title and fingerprint_use_password in the dialog it shows.
     */
    public static final int title = R.id.fingerprint_title;
    public static final int description = R.id.fingerprint_description;
    public static final int message = R.id.fingerprint_message;
    public static final int usePasswordButton = R.id.fingerprint_use_password;
    public static final int icon = R.id.fingerprint_icon;
    public static final int cancel = R.id.fingerprint_cancel;
    /**
     * This is a layout id, not a view id, even though it sits among view ids.
     */
    public static final int recents_item = R.layout.recents_item;
}
