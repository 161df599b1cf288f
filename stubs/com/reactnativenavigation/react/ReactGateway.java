// Stand-in for react-native-navigation's ReactGateway: forwards the navigation activity's lifecycle to the React
// host. JavaScript does not run here, so no React instance takes a back press, an intent or an activity result:
// a back press goes back to the resumed activity's default handler (invokeDefaultOnBackPressed), as React Native
// does without a JS context.
package com.reactnativenavigation.react;

import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import navigation.app.NavigationActivity;

public class ReactGateway {
    private final ReactNativeHost host;
    private final JsDevReloadHandler jsDevReloadHandler;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    public ReactGateway(ReactNativeHost host) {
        this.host = host;
        this.jsDevReloadHandler = new JsDevReloadHandler(host);
    }

    public void onActivityCreated(NavigationActivity activity) {
        jsDevReloadHandler.setReloadListener(activity);
    }

    public void onActivityDestroyed(NavigationActivity activity) {
        if (defaultBackButtonHandler == activity) {
            defaultBackButtonHandler = null;
        }
    }

    public void onActivityPaused(NavigationActivity activity) {
        if (defaultBackButtonHandler == activity) {
            defaultBackButtonHandler = null;
        }
    }

    public void onActivityResult(NavigationActivity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityResumed(NavigationActivity activity) {
        defaultBackButtonHandler = activity;
    }

    public void onBackPressed() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onConfigurationChanged(NavigationActivity activity, Configuration newConfig) {
    }

    public boolean onKeyUp(NavigationActivity activity, int keyCode) {
        return jsDevReloadHandler.onKeyUp(keyCode);
    }

    /** Taken only by a running React instance. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
