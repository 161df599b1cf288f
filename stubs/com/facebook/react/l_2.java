// Stand-in for React Native's com.facebook.react.ReactApplication.
package com.facebook.react;

public interface l_2 {
    ReactNativeHost getReactNativeHost();
}
