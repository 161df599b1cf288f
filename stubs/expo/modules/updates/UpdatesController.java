// Stand-in for expo-updates' UpdatesController: no update is ever downloaded here, so the app launches the
// bundle embedded in its assets (no launch asset file; the embedded asset name).
package expo.modules.updates;

import android.content.Context;

public class UpdatesController {
    private static UpdatesController instance;

    private UpdatesController() {
    }

    /** initialize: only the first call creates the controller */
    public static synchronized void B(Context context) {
        if (instance == null) {
            instance = new UpdatesController();
        }
    }

    /** getInstance */
    public static synchronized UpdatesController u() {
        if (instance == null) {
            throw new IllegalStateException("UpdatesController.getInstance() was called before the module was initialized");
        }
        return instance;
    }

    /** getLaunchAssetFile: the downloaded bundle, null when the embedded one is launched */
    public String v() {
        return null;
    }

    /** getBundleAssetName */
    public String q() {
        return "index.android.bundle";
    }
}
