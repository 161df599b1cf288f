/*
 * Single-thread pool over an unbounded FIFO queue, so queued tasks run one at a time in queue
 * order. After each task it inspects finished FutureTask submissions, logging cancellations as
 * warnings and execution failures as errors. Only a throwable escaping a plain runnable is logged
 * and then sent to the handler given at construction.
 */
package executors;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.Logger;

public class SerialThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String logTag = SerialThreadPoolExecutor.class.getSimpleName();
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public SerialThreadPoolExecutor(ThreadFactory threadFactory, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        super(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        this.uncaughtExceptionHandler = Objects.requireNonNull(uncaughtExceptionHandler);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        if (runnable instanceof FutureTask) {
            try {
                if (((Future) runnable).isDone()) {
                    ((Future) runnable).get();
                }
            } catch (CancellationException e) {
                Logger.warn(logTag, "Thread execution cancelled", e);
            } catch (ExecutionException e) {
                // Unlike the parallel pool, a failed FutureTask is only logged here and never
                // reaches the handler.
                Logger.error(logTag, "Thread execution exception", e);
            } catch (InterruptedException e) {
                // Restores the interrupt status that get cleared when it threw, so later code on
                // this worker still sees it.
                Thread.currentThread().interrupt();
            }
        } else if (th != null) {
            Logger.error(logTag, "Thread execution failed", th);
            this.uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
        }
    }
}
