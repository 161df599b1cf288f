// Stand-in for the one-argument callback of the navigation controller framework (not served).
package callback;

public interface Callback2<T> {
    void invoke(T value);
}
