/*
 * Holds the string ids for the progress accessibility text and the connection error message and
 * its button.
 */
package res;

import au.com.bt.panorama.R;

/** String ids. */
public final class StringIds {
    public static final int progressAccessibilityMessage = R.string.alert_progress_accessibility;
    public static final int connectionErrorMessage = R.string.alert_connection_error_message;
    public static final int connectionErrorButton = R.string.alert_connection_error_button;
}
