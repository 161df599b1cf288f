/*
 * Every level method funnels into write, which looks up the LogWriter in the service registry and
 * drops the message when none is registered. The overloads without a message use the throwable's
 * string form as the message.
 */
package logging;

import android.util.Log;

import services.ServiceRegistry;

/** Static logging face over the {@link LogWriter} registered in services.ServiceRegistry. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void warn(String tag, Throwable throwable) {
        // String.valueOf gives the text "null" for a null throwable instead of throwing.
        write(Log.WARN, tag, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    public static void error(String tag, Throwable throwable) {
        write(Log.ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        // Same as error(tag, throwable), at ERROR priority.
        error(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    private static void write(int priority, String tag, String message, Throwable throwable) {
        // Looked up on each call, so a writer registered later is used from then on, and messages
        // logged before any registration are dropped.
        LogWriter writer = ServiceRegistry.INSTANCE.get(LogWriter.class);
        if (writer != null) {
            writer.write(priority, tag, message, throwable);
        }
    }
}
