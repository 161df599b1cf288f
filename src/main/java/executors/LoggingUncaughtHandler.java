/*
 * Logs an uncaught throwable under this class's simple name, then passes it on to the handler held
 * by AsyncExecutors.INSTANCE whenever that handler is not null.
 */
package executors;

import logging.Logger;

public class LoggingUncaughtHandler implements Thread.UncaughtExceptionHandler {
    private static final String logTag = LoggingUncaughtHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        Logger.logException(logTag, th);
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = AsyncExecutors.INSTANCE.getUncaughtExceptionHandler();
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, th);
        }
    }
}
