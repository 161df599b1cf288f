package app.payload;

/**
 * A no operation {@link TimerReporter}.
 */
public final class NoOpTimerReporter extends TimerReporter {
    
    /**
     * Both methods ignore their calls, so timing costs nothing here.
     */
    @Override
    public final void setStartTime(long time) {
    }
    
    @Override
    public final void reportDone() {
    }
}
