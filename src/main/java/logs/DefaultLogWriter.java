/*
 * Sends each message to logcat at the priority it is given.
 */
package logs;

import android.util.Log;

import logging.LogWriter;

/** Writes to logcat. */
public class DefaultLogWriter implements LogWriter {
    @Override
    public void write(int priority, String tag, String message, Throwable throwable) {
        // The stack trace goes on a new line after the message; with no throwable the message is
        // logged alone.
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
