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

    /** lifecyclePause */
    public static void f() {
        lifecycleRunning = false;
    }

    /** lifecycleStart */
    public static void g(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    /** setApplication */
    public static void h(Application app) {
        application = app;
    }

    /** start: calls back once the registered extensions are running */
    public static void i(AdobeCallback<Object> completionCallback) {
        if (application == null) {
            throw new IllegalStateException("MobileCore.setApplication must be called before start");
        }
        completionCallback.call(null);
    }

    /** configureWithAppID */
    public static void c(String id) {
        appId = id;
    }

    /** trackAction */
    public static void j(String action, Map<String, String> contextData) {
        trackedActions.add(new Hit(action, contextData));
    }

    /** trackState */
    public static void k(String state, Map<String, String> contextData) {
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
