package logging;

/** Where {@link Logger} writes; the instance registered in services.ServiceRegistry is used. */
public interface LogWriter {
    /** @param priority an android.util.Log priority (Log.DEBUG, Log.WARN, Log.ERROR) */
    void write(int priority, String tag, String message, Throwable throwable);
}
