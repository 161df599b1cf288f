// Stand-in for react-native-navigation's ReactGateway: forwards the navigation activity's lifecycle to the React
// host. JavaScript does not run here, so no React instance takes a back press, an intent or an activity result:
// a back press goes back to the resumed activity's default handler (d()), as React Native does without a JS context.
package com.reactnativenavigation.react;

import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.b_2;

import navigation.app.NavigationActivity;

public class g0_2 {
    private final ReactNativeHost host;
    private final g_2 jsDevReloadHandler;
    private b_2 defaultBackButtonHandler;

    public g0_2(ReactNativeHost host) {
        this.host = host;
        this.jsDevReloadHandler = new g_2(host);
    }

    /** onActivityCreated */
    public void a(NavigationActivity activity) {
        jsDevReloadHandler.setReloadListener(activity);
    }

    /** onActivityDestroyed */
    public void b(NavigationActivity activity) {
        if (defaultBackButtonHandler == activity) {
            defaultBackButtonHandler = null;
        }
    }

    /** onActivityPaused */
    public void c(NavigationActivity activity) {
        if (defaultBackButtonHandler == activity) {
            defaultBackButtonHandler = null;
        }
    }

    /** onActivityResult */
    public void d(NavigationActivity activity, int requestCode, int resultCode, Intent data) {
    }

    /** onActivityResumed */
    public void e(NavigationActivity activity) {
        defaultBackButtonHandler = activity;
    }

    /** onBackPressed */
    public void f() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.d();
        }
    }

    /** onConfigurationChanged */
    public void g(NavigationActivity activity, Configuration newConfig) {
    }

    /** onKeyUp */
    public boolean h(NavigationActivity activity, int keyCode) {
        return jsDevReloadHandler.onKeyUp(keyCode);
    }

    /** onNewIntent: taken only by a running React instance */
    public boolean i(Intent intent) {
        return false;
    }
}
