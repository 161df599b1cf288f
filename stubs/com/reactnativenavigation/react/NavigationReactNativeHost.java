// Stand-in for react-native-navigation's NavigationReactNativeHost: the React Native host of a navigation application.
package com.reactnativenavigation.react;

import com.facebook.react.ReactNativeHost;

import navigation.app.NavigationApplication;

public abstract class NavigationReactNativeHost extends ReactNativeHost {
    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }
}
