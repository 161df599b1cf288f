package navigation;

import android.content.Intent;

import java.util.Stack;

/**
 * Intents held back while the app was in the background, started again on a later resume.
 */
public enum PendingIntents {
    INSTANCE;

    private final Stack<Intent> intents = new Stack<>();

    public Stack<Intent> getIntents() {
        return intents;
    }

    public void addIntent(Intent intent) {
        intents.push(intent);
    }
}
