// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: here a Java-held map (the native one needs libreactnativejni).
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
