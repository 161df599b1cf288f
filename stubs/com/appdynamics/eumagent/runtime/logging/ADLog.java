// Stand-in for AppDynamics' agent log (ADLog): writes to the Android log under the tag "AppDynamics".
package com.appdynamics.eumagent.runtime.logging;

import android.util.Log;

public class ADLog {
    private static final String TAG = "AppDynamics";

    public static boolean isInfoLoggingEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static void log(int level, String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void logAgentError(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
