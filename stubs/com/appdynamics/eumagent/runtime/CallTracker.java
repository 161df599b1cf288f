// Stand-in for AppDynamics' CallTracker: one tracked call and how it ended, kept in memory.
package com.appdynamics.eumagent.runtime;

public class CallTracker {
    public final String className;
    public final String methodName;
    public final Object[] args;
    private boolean ended;
    private Exception exception;

    CallTracker(String className, String methodName, Object[] args) {
        this.className = className;
        this.methodName = methodName;
        this.args = args;
    }

    public void reportCallEnded() {
        ended = true;
    }

    public void reportCallEndedWithException(Exception e) {
        ended = true;
        exception = e;
    }

    public boolean isEnded() {
        return ended;
    }

    public Exception getException() {
        return exception;
    }
}
