/*
 * Collects the view ids in the alert progress and alert dialog layouts, plus three ids from other
 * layouts.
 */
package res;

import au.com.bt.panorama.R;

/** View ids. */
public final class ViewIds {
    public static final int progressMessage = R.id.alert_progress_message;
    public static final int dialogBackground = R.id.alert_dialog_background;
    public static final int titleLayout = R.id.alert_title_layout;
    public static final int titleDivider = R.id.alert_title_divider;
    public static final int dialogTypeIcon = R.id.alert_dialog_type_icon;
    public static final int titleText = R.id.alert_title_text;
    public static final int messageText = R.id.alert_message_text;
    public static final int customViewContainer = R.id.alert_custom_view_container;
    public static final int positiveButton = R.id.alert_positive_button;
    public static final int negativeButton = R.id.alert_negative_button;
    /**
     * These are not alert ids: title and imageView name views in the recents item, and CARD_IMAGE
     * names a card image view.
     */
    public static final int title = R.id.recents_title;
    public static final int imageView = R.id.recents_remove_icon;
    public static final int CARD_IMAGE = R.id.card_image;
}
