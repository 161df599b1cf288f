/*
 * Carries two flags for showing a dialog: skip it if its tag is already showing or queued, and
 * execute pending transactions right after showing.
 */
package com.dorrifen.banking.android.commons.base;

public class DialogOptions {

    protected boolean preventDuplicate = false;
    protected boolean executePending = false;

    public DialogOptions setExecutePending(boolean executePending) {
        this.executePending = executePending;
        return this;
    }

}
