/*
 * Creates normal-priority threads named from a prefix plus a running count, each given the same
 * uncaught-exception handler.
 */
package executors;

import java.util.concurrent.ThreadFactory;

public class NormalThreadFactory implements ThreadFactory {
    private int threadCount;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private String threadNamePrefix;

    public NormalThreadFactory(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, String threadNamePrefix) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        this.threadNamePrefix = threadNamePrefix;
    }

    /**
     * Synchronized so two callers never get the same count; with the prefix ParallelExecutor the
     * threads are named ParallelExecutor-0, then ParallelExecutor-1, and so on.
     */
    @Override
    public synchronized Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setName(this.threadNamePrefix + "-" + this.threadCount++);
        thread.setUncaughtExceptionHandler(this.uncaughtExceptionHandler);
        return thread;
    }
}
