/*
 * Enum singleton whose constructor builds executors that share one LoggingUncaughtHandler through
 * their thread factories. It exposes the two-thread scheduled executor and an uncaught-exception
 * handler field, which LoggingUncaughtHandler reads to forward errors.
 */
package executors;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public enum AsyncExecutors {
    INSTANCE;

    private transient ScheduledExecutorService scheduledExecutor;
    private transient Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public ScheduledExecutorService getScheduledExecutor() {
        return this.scheduledExecutor;
    }

    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return this.uncaughtExceptionHandler;
    }

    AsyncExecutors() {
        LoggingUncaughtHandler defaultUncaughtHandler = new LoggingUncaughtHandler();
        new SerialThreadPoolExecutor(new NormalThreadFactory(defaultUncaughtHandler, "SerialExecutor"), defaultUncaughtHandler);
        new ParallelThreadPoolExecutor(new NormalThreadFactory(defaultUncaughtHandler, "ParallelExecutor"), defaultUncaughtHandler);
        new SerialThreadPoolExecutor(new PriorityThreadFactory(defaultUncaughtHandler, "PriorityExecutor"), defaultUncaughtHandler);
        // Core size is 2, and the shared handler reaches these threads only through the factory,
        // since this executor is given no handler itself.
        this.scheduledExecutor = new ScheduledThreadPoolExecutor(2, new NormalThreadFactory(defaultUncaughtHandler, "ScheduledExecutor"));
    }
}
