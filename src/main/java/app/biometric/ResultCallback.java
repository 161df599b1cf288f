package app.biometric;

/**
 * interface for callbacks
 * @param <T> type of result
 */
public interface ResultCallback<T> {
    /**
     * Called with the result once it is available.
     */
    void accept(T result);
}
