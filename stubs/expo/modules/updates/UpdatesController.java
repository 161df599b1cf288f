// Stand-in for expo-updates' UpdatesController: no update is ever downloaded here, so the app launches the
// bundle embedded in its assets (no launch asset file; the embedded asset name).
package expo.modules.updates;

import android.content.Context;

public class UpdatesController {
    private static UpdatesController instance;

    private UpdatesController() {
    }

    /** Only the first call creates the controller. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new UpdatesController();
        }
    }

    public static synchronized UpdatesController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UpdatesController.getInstance() was called before the module was initialized");
        }
        return instance;
    }

    /** The downloaded bundle, null when the embedded one is launched. */
    public String getLaunchAssetFile() {
        return null;
    }

    public String getBundleAssetName() {
        return "index.android.bundle";
    }
}
