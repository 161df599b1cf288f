// Stand-in for the object helpers of the navigation controller framework (not served).
package observables;

import callback.Callback2;

public class ObservableUtils {

    /** Runs the action on the value when there is one. */
    public static <T> void perform(T value, Callback2<T> action) {
        if (value != null) {
            action.invoke(value);
        }
    }
}
