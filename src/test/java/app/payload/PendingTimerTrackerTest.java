/*
 * Checks the pending timer tracker, which is subscribed to an event bus when it is built. It pairs
 * timer start and stop calls by name and posts one completed timer per pair back on the same bus.
 * Pending timers are capped at fifty. The tests collect the completed timers from that bus.
 */
package app.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingTimerTrackerTest {

    @Test
    public void pairsAStartWithItsStopAndPostsTheCompletedTimer() {
        EventBus eventBus = new EventBus();
        // The tracker is not kept in a variable; the test reaches it only through the bus.
        new PendingTimerTracker(eventBus, (byte) 0);
        List<CompletedTimer> completed = new ArrayList<>();
        eventBus.subscribe(CompletedTimer.class, event -> completed.add((CompletedTimer) event));
        Timestamp start = new Timestamp();
        Timestamp stop = new Timestamp();

        // A stop with no pending start completes nothing, and the two stops after the single start
        // show that one start pairs with only one stop.
        eventBus.post(new TimerCall("load", true, stop));
        eventBus.post(new TimerCall("load", false, start));
        eventBus.post(new TimerCall("load", true, stop));
        eventBus.post(new TimerCall("load", true, stop));

        assertEquals(1, completed.size());
        assertEquals("load", completed.get(0).timerName);
        assertSame(start, completed.get(0).start);
        assertSame(stop, completed.get(0).stop);
    }

    @Test
    public void dropsANewTimerOnceFiftyArePendingButStillRestartsAPendingOne() {
        EventBus eventBus = new EventBus();
        new PendingTimerTracker(eventBus, (byte) 0);
        List<CompletedTimer> completed = new ArrayList<>();
        eventBus.subscribe(CompletedTimer.class, event -> completed.add((CompletedTimer) event));
        for (int i = 0; i < 50; i++) {
            eventBus.post(new TimerCall("timer" + i, false, new Timestamp()));
        }
        Timestamp restart = new Timestamp();

        // With timer0 to timer49 pending, timer50's start is dropped, so its later stop completes
        // nothing; timer0 starting again replaces its start, so its completed timer carries
        // restart.
        eventBus.post(new TimerCall("timer50", false, new Timestamp()));
        eventBus.post(new TimerCall("timer0", false, restart));
        eventBus.post(new TimerCall("timer50", true, new Timestamp()));
        eventBus.post(new TimerCall("timer0", true, new Timestamp()));

        assertEquals(1, completed.size());
        assertSame(restart, completed.get(0).start);
    }
}
