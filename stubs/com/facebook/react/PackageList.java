// Stand-in for React Native's autolinking-generated com.facebook.react.PackageList: no package is autolinked here.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
