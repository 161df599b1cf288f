// Stand-in for an option value of the navigation controller framework (not served): a value that may be
// empty. Copies and merges of params share the value objects, so a value consumed once is consumed for all.
package values;

public class Value<T> {
    private T value;

    public Value(T value) {
        this.value = value;
    }

    public boolean hasValue() {
        return value != null;
    }

    public T get() {
        return value;
    }

    public T getOrDefault(T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** Empties the value once it has been acted on. */
    public void consume() {
        value = null;
    }
}
