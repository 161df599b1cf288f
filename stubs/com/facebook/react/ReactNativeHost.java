// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds the application and the overridable host settings.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native's host, this one has no getReactInstanceManager, so these settings never
 * start a React instance.
 */
public abstract class ReactNativeHost {
    private final Application application;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }
}
