// Stand-in for Adobe Mobile SDK's MobileCore: keeps the configuration, the registered extensions, the lifecycle
// state and every tracked action and state in memory (nothing is sent); a test reads them back.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getTrackedActions, getTrackedStates, getRegisteredExtensions, getAppId and isLifecycleRunning
 * are not part of Adobe's MobileCore; they only expose what the other calls recorded.
 */
public class MobileCore {
    private static final List<Hit> trackedActions = new CopyOnWriteArrayList<>();
    private static final List<Hit> trackedStates = new CopyOnWriteArrayList<>();
    private static final Set<String> extensions = Collections.synchronizedSet(new LinkedHashSet<>());
    private static Application application;
    private static String appId;
    private static boolean lifecycleRunning;

    /** A tracked action or state with its context data. */
    public static final class Hit {
        public final String name;
        public final Map<String, String> contextData;

        Hit(String name, Map<String, String> contextData) {
            this.name = name;
            this.contextData = contextData == null ? Collections.emptyMap() : new HashMap<>(contextData);
        }
    }

    static void registerExtension(String name) {
        extensions.add(name);
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }

    /**
     * additionalContextData is ignored here, while the Adobe SDK sends it along with the lifecycle
     * data.
     */
    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /** Calls back once the registered extensions are running. */
    public static void start(AdobeCallback<Object> completionCallback) {
        if (application == null) {
            throw new IllegalStateException("MobileCore.setApplication must be called before start");
        }
        completionCallback.call(null);
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        trackedActions.add(new Hit(action, contextData));
    }

    public static void trackState(String state, Map<String, String> contextData) {
        trackedStates.add(new Hit(state, contextData));
    }

    public static List<Hit> getTrackedActions() {
        return trackedActions;
    }

    public static List<Hit> getTrackedStates() {
        return trackedStates;
    }

    public static Set<String> getRegisteredExtensions() {
        return extensions;
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isLifecycleRunning() {
        return lifecycleRunning;
    }
}
