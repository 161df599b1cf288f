// Stand-in for Expo's React Native host wrapper (expo.modules, renamed d_2): wraps the application's host.
package expo.modules;

import android.app.Application;

import apphost.ApplicationHost;

public class d_2 {
    private final Application application;
    private final ApplicationHost host;

    public d_2(Application application, ApplicationHost host) {
        this.application = application;
        this.host = host;
    }
}
