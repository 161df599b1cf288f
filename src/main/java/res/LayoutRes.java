/*
 * Collects the layout ids for the PIN entry screen and its key pad, the simplified sign-in screen
 * and its option rows, the passcode setup screen, the no-fingerprint screen, the setup success
 * screen and the fingerprint dialog.
 */
package res;

import au.com.bt.panorama.R;

/** Layout ids. */
public final class LayoutRes {
    public static final int fragment_pin_entry = R.layout.logon_pin_entry;
    public static final int fragment_pin_pad_keys = R.layout.logon_pin_pad_keys;
    public static final int SIMPLIFIED_LOGON = R.layout.logon_simplified;
    public static final int LIST_ITEM = R.layout.logon_option_item;
    public static final int PASSCODE_SETUP = R.layout.logon_passcode_setup;
    public static final int NO_FINGERPRINT = R.layout.logon_no_fingerprint;
    public static final int SETUP_SUCCESS = R.layout.logon_setup_success;
    public static final int fingerprintDialog = R.layout.fingerprint_dialog;
}
