/*
 * Names the alert dialog's info, warning, error and critical icons by drawable id.
 */
package res;

import au.com.bt.panorama.R;

/** Drawable ids. */
public final class DrawableIds {
    public static final int iconInfo = R.drawable.alert_icon_info;
    public static final int iconWarning = R.drawable.alert_icon_warning;
    public static final int iconError = R.drawable.alert_icon_error;
    public static final int iconCritical = R.drawable.alert_icon_critical;
}
