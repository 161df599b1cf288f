// Stand-in for fbjni's com.facebook.jni.HybridData (the holder of a native peer; no native code runs here).
package com.facebook.jni;

public class HybridData {
}
