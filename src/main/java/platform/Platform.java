package platform;

import android.app.Application;

/**
 * Platform start-up, called by MainApplication once the ServiceRegistry holds the PlatformService.
 * Nothing that the app calls needs more of it.
 */
public final class Platform {

    private Platform() {
    }

    public static void init(Application app) {
    }
}
