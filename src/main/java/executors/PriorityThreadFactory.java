/*
 * Creates threads at maximum priority, named prefix-count and sharing one uncaught-exception
 * handler. Java treats priority only as a scheduling hint, so these threads are not guaranteed to
 * run first.
 */
package executors;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private int threadCount;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private String threadNamePrefix;

    public PriorityThreadFactory(Thread.UncaughtExceptionHandler uncaughtExceptionHandler, String threadNamePrefix) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        this.threadNamePrefix = threadNamePrefix;
    }

    @Override
    public synchronized Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Naming and the handler work as in NormalThreadFactory.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setName(this.threadNamePrefix + "-" + this.threadCount++);
        thread.setUncaughtExceptionHandler(this.uncaughtExceptionHandler);
        return thread;
    }
}
