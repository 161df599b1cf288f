/*
 * Checks the shared scheduled executor and two pool executors. A delayed task's result shows which
 * thread ran it, and a throwing task shows which failures reach the handler given to each pool:
 * the serial pool reports one from execute but not from submit, and the parallel pool reports even
 * a submitted one.
 */
package executors;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void theScheduledExecutorRunsADelayedTaskOnItsOwnThreads() throws Exception {
        // The task returns its own thread's name, and get waits at most 5 s, so a stuck scheduler
        // fails the test instead of hanging it.
        String threadName = AsyncExecutors.INSTANCE.getScheduledExecutor()
                .schedule(() -> Thread.currentThread().getName(), 20, TimeUnit.MILLISECONDS)
                .get(5, TimeUnit.SECONDS);
        assertTrue(threadName, threadName.matches("ScheduledExecutor-[01]"));
    }

    @Test
    public void failedTasksReachTheHandlerExceptSubmittedOnesOnTheSerialPool() throws Exception {
        BlockingQueue<Throwable> reported = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler handler = (thread, throwable) -> reported.add(throwable);
        // The factory's own handler does nothing, so anything that lands in reported came through
        // the handler passed to the executor.
        NormalThreadFactory threadFactory = new NormalThreadFactory((thread, throwable) -> { }, "Test");
        IllegalStateException failure = new IllegalStateException("task failed");
        Runnable failingTask = () -> {
            throw failure;
        };

        SerialThreadPoolExecutor serial = new SerialThreadPoolExecutor(threadFactory, handler);
        serial.execute(failingTask);
        assertSame(failure, reported.poll(5, TimeUnit.SECONDS));
        serial.submit(failingTask);
        serial.shutdown();
        // Waiting for termination makes sure the submitted task has already run and thrown, so the
        // empty poll below is not merely early.
        assertTrue(serial.awaitTermination(5, TimeUnit.SECONDS));
        assertNull(reported.poll());

        ParallelThreadPoolExecutor parallel = new ParallelThreadPoolExecutor(threadFactory, handler);
        parallel.submit(failingTask);
        assertSame(failure, reported.poll(5, TimeUnit.SECONDS));
        parallel.shutdown();
    }
}
