// Stand-in for com.facebook.soloader.SoLoader: there are no native libraries to load on this JVM, so both calls do nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }

    public static boolean loadLibrary(String shortName) {
        return false;
    }
}
