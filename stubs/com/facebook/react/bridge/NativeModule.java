// Stand-in for React Native's com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called by the host once the module is registered. */
    void initialize();
}
