/*
 * Names the fingerprint status text colour by its colour id.
 */
package res;

import au.com.bt.panorama.R;

/** Text colour ids. */
public final class ResTextColors {
    public static final int statusText = R.color.fingerprint_status_text;
}
