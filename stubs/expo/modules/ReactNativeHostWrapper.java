// Stand-in for Expo's React Native host wrapper: wraps the application's host.
package expo.modules;

import android.app.Application;

import apphost.ApplicationHost;

public class ReactNativeHostWrapper {
    private final Application application;
    private final ApplicationHost host;

    public ReactNativeHostWrapper(Application application, ApplicationHost host) {
        this.application = application;
        this.host = host;
    }
}
