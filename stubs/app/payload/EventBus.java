// Stand-in for the monitoring agent's (AppDynamics) internal EventBus, which app.payload uses but
// which is not served. Written from its callers.
package app.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event, on the posting thread, to every subscriber of a class the event is an
 * instance of, in the order they subscribed.
 */
public final class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private final List<Class<?>> eventClasses = new ArrayList<Class<?>>();
    private final List<Subscriber> subscribers = new ArrayList<Subscriber>();

    public synchronized void subscribe(Class<?> eventClass, Subscriber subscriber) {
        eventClasses.add(eventClass);
        subscribers.add(subscriber);
    }

    public void post(Object event) {
        List<Subscriber> receivers = new ArrayList<Subscriber>();
        synchronized (this) {
            for (int i = 0; i < subscribers.size(); i++) {
                if (eventClasses.get(i).isInstance(event)) {
                    receivers.add(subscribers.get(i));
                }
            }
        }
        for (Subscriber receiver : receivers) {
            receiver.onEvent(event);
        }
    }
}
