package app.payload;

import com.appdynamics.eumagent.runtime.logging.ADLog;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link EventBus.Subscriber} that tracks pending timer intervals on a
 * per name basis, combining start and stop events to post
 * {@link CompletedTimer} events to the {@link EventBus}.
 * The {@link PendingTimerTracker} has a limited scope and only
 * tracks timer data.
 */
public final class PendingTimerTracker implements EventBus.Subscriber {
    
    /**
     * Keyed by the user defined timer name and contains the corresponding start
     * {@link Timestamp}.
     */
    private final Map<String, Timestamp> pendingTimers = new HashMap<String, Timestamp>();
    
    private final EventBus eventBus;
    
    private PendingTimerTracker(EventBus eventBus) {
        this.eventBus = eventBus;
        // Registers for TimerCall only; the instanceof check in onEvent still skips any other
        // event type.
        this.eventBus.subscribe(TimerCall.class, this);
    }
    
    public PendingTimerTracker(EventBus eventBus, byte unused) {
        this(eventBus);
    }
    
    @Override
    public final void onEvent(Object event) {
        if(event instanceof TimerCall) {
            TimerCall timerCall = (TimerCall) event;
            if(!timerCall.stop) {
                String timerName = timerCall.timerName;
                Timestamp timestamp = timerCall.timestamp;
                // A repeated start for a name already pending always replaces its start time, even
                // at the cap; a new name is dropped once 50 are pending.
                if(pendingTimers.containsKey(timerName) || (pendingTimers.size() < 50)) {
                    pendingTimers.put(timerName, timestamp);
                } else {
                    if(ADLog.isInfoLoggingEnabled()) {
                        ADLog.log(2, "Reached maximum number of #%d pending timers. Dropping %s", pendingTimers.size(), timerName);
                    }
                }
            } else {
                String timerName = timerCall.timerName;
                Timestamp timestamp = timerCall.timestamp;
                // Removing before posting means a second stop for the same name posts nothing, and
                // a stop without a recorded start is ignored.
                Timestamp start = pendingTimers.remove(timerName);
                if(start != null) {
                    eventBus.post(new CompletedTimer(timerName, start, timestamp));
                }
            }
        }
    }
}
