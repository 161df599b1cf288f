// Stand-in for AppDynamics' Instrumentation: the started agent's configuration, the tracked calls
// and the breadcrumbs are kept in memory (nothing is sent); a test reads them back.
package com.appdynamics.eumagent.runtime;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Instrumentation {
    private static final List<CallTracker> calls = new CopyOnWriteArrayList<>();
    private static final List<String> breadcrumbs = new CopyOnWriteArrayList<>();
    private static volatile AgentConfiguration configuration;

    public static void start(AgentConfiguration config) {
        configuration = config;
    }

    public static void leaveBreadcrumb(String message, int mode) {
        breadcrumbs.add(message);
    }

    /** The tracker of an @InfoPoint call. */
    public static CallTracker beginCall(boolean isStatic, String className, String methodName, Object... args) {
        CallTracker tracker = new CallTracker(className, methodName, args);
        calls.add(tracker);
        return tracker;
    }

    public static AgentConfiguration getConfiguration() {
        return configuration;
    }

    public static List<CallTracker> getCalls() {
        return calls;
    }

    public static List<String> getBreadcrumbs() {
        return breadcrumbs;
    }
}
