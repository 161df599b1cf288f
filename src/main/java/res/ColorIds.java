/*
 * Exposes the alert link-text colour id under a short name.
 */
package res;

import au.com.bt.panorama.R;

/** Colour ids. */
public final class ColorIds {
    public static final int linkText = R.color.alert_link_text;
}
