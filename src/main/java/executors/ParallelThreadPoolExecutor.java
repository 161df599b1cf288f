/*
 * Pool of three core threads over an unbounded queue that, after each task, unwraps completed
 * FutureTask submissions so failures kept inside the future still surface. Cancellation and
 * interruption are only logged. An execution failure's cause, like a throwable escaping a plain
 * runnable, goes to the handler given at construction.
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

public class ParallelThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String logTag = ParallelThreadPoolExecutor.class.getSimpleName();
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    public ParallelThreadPoolExecutor(ThreadFactory threadFactory, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        // Math.max(3, 5) gives a maximum of 5, but extra threads start only when the queue refuses
        // a task, and an unbounded LinkedBlockingQueue never does, so three threads run.
        super(3, Math.max(3, 5), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        this.uncaughtExceptionHandler = Objects.requireNonNull(uncaughtExceptionHandler);
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable th) {
        super.afterExecute(runnable, th);
        if (runnable instanceof FutureTask) {
            try {
                // Checking isDone first means get cannot block this worker thread.
                if (((Future) runnable).isDone()) {
                    ((Future) runnable).get();
                }
            } catch (CancellationException e) {
                Logger.warn(logTag, "Thread execution cancelled", e);
            } catch (ExecutionException e) {
                Logger.warn(logTag, "Thread execution failed", e);
                th = e.getCause();
            } catch (InterruptedException e) {
                Logger.warn(logTag, "Thread execution interrupted", e);
                Thread.currentThread().interrupt();
            }
        }
        if (th != null) {
            this.uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
        }
    }
}
