/*
 * Counts activities that are started, using lifecycle callbacks registered once in onCreate, so
 * that isInForeground can answer from one counter. Each onActivityStarted adds one and each
 * onActivityStopped takes one away. The other callbacks do nothing.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * An Application that knows whether any of its activities is started, i.e. whether the app is in
 * the foreground.
 */
public class ForegroundTrackingApplication extends Application {

    /**
     * Number of activities between onStart and onStop; it is 0 until the first activity starts.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The callbacks run as the activities' own lifecycle moves, so the count follows
                // them without any other call.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isInForeground() {
        // With two activities started and then one stopped, the count is 1 and this still returns
        // true.
        return startedActivities > 0;
    }
}
