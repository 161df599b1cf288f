/*
 * Collects drawable ids for the PIN entry dots, the passcode and fingerprint setup success icons,
 * the fingerprint status icon and the card carousel's add-card and placeholder images, each copied
 * from R.drawable.
 */
package res;

import au.com.bt.panorama.R;

/** Drawable ids. */
public final class DrawableRes {
    public static final int pin_dot_filled = R.drawable.logon_pin_dot_filled;
    public static final int pin_dot_filled_setup = R.drawable.logon_pin_dot_filled_setup;
    public static final int pin_dot_background = R.drawable.logon_pin_dot_background;
    public static final int PASSCODE_SUCCESS_ICON = R.drawable.logon_success_passcode;
    public static final int FINGERPRINT_SUCCESS_ICON = R.drawable.logon_success_fingerprint;
    public static final int statusIcon = R.drawable.fingerprint_status_icon;
    public static final int ADD_CARD = R.drawable.carousel_add_card;
    public static final int CARD_PLACEHOLDER = R.drawable.carousel_card_placeholder;
}
