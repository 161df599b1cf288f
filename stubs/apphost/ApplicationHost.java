// Stand-in for Expo's application host (relocated): the application that Expo's host wrapper serves.
package apphost;

import android.app.Application;

public class ApplicationHost {
    private final Application application;

    public ApplicationHost(Application application) {
        this.application = application;
    }
}
