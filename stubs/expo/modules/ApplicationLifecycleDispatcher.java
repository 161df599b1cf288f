// Stand-in for Expo's expo.modules.ApplicationLifecycleDispatcher: hands application events to the lifecycle
// listeners of the Expo packages; no Expo package with such a listener is in this app.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

public class ApplicationLifecycleDispatcher {
    public static void onApplicationCreate(Application application) {
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
    }
}
