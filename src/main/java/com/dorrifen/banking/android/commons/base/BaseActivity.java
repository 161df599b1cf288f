/*
 * Holds back fragment commits, dialog shows and dialog dismissals asked for while the activity is
 * not resumed, and keeps them in three queues. onResumeFragments replays those queues in a fixed
 * order: transactions, then dismissals, then dialogs. Requests go through runOnUiThread, so the
 * resumed flag and the queues are only touched on the UI thread. The final onCreate runs a fixed
 * sequence: session check, a hook, content view, optional font setup, queue creation, reading the
 * theme's close animations, then a second hook. It also finishes activities restored with a launch
 * id from another process start, and holds intents back until the application is in the
 * foreground.
 */
package com.dorrifen.banking.android.commons.base;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ForegroundTrackingApplication;
import logging.Logger;
import navigation.PendingIntents;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.dialog.AlertDialogFragment;
import app.dialog.FontLinkHelper;

import dagger.android.support.HasSupportFragmentInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for activities that hold back fragment transactions, dialog shows and dialog dismissals
 * while not resumed. They are replayed in onResumeFragments, in the order they were queued.
 */
public abstract class BaseActivity extends AppCompatActivity implements HasSupportFragmentInjector {

    /**
     * Static, so it holds the simple class name of whichever subclass last ran onCreate.
     */
    private static String LOG_TAG;
    private static final String APP_ID_KEY = "application_id";
    /**
     * Set once when the class loads. onSaveInstanceState stores it and isSessionChanged compares
     * against it, so a restore after the process restarted sees a different value.
     */
    private static long APP_LAUNCH_ID = System.currentTimeMillis();
    /**
     * When non-null, replaces the text of every accessibility event this window dispatches.
     */
    protected String accessibilityText = null;

    /**
     * pendingTransactions, queuedDialogs and pendingDismissTags are created in onCreate after
     * setContentView, so any request that needs queuing must come after that point.
     */
    private PendingTransactions pendingTransactions;

    private List<QueuedDialog> queuedDialogs;
    private List<String> pendingDismissTags;

    /**
     * Resource ids read from the theme in onCreate, or 0 when the theme defines none.
     */
    private int closeEnterAnimation, closeExitAnimation;

    /**
     * Set false in onSaveInstanceState and onStop and true only in onResumeFragments. Every deferred action below
     * checks it on the UI thread.
     */
    private AtomicBoolean resumed = new AtomicBoolean(false);

    /**
     * Layout passed to setContentView in onCreate.
     */
    protected abstract int getLayoutResId();

    /**
     * Hook that runs after the default back handling, and only when interceptBackPress returned
     * false.
     */
    protected void onAfterBackPress() {
    }

    /**
     * Defers like commitTransactionWhenResumed but never forces the transaction to execute at
     * once.
     */
    protected void commitTransaction(FragmentTransaction ft) {
        commitTransactionWhenResumed(ft, false);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true with only the replaced text reports the event as populated, so the views'
        // own text is not added.
        if(accessibilityText != null) {
            event.getText().clear();
            event.getText().add(accessibilityText);
            return true;
        } else
            return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * commit() after state is saved throws IllegalStateException, so while not resumed the
     * transaction is queued and committed in onResumeFragments. runOnUiThread runs the check at
     * once on the UI thread and posts it otherwise.
     */
    protected void commitTransactionWhenResumed(final FragmentTransaction ft, final boolean execPendingTransactions) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (resumed.get()) {
                    ft.commit();
                    if (execPendingTransactions) {
                        getSupportFragmentManager().executePendingTransactions();
                    }

                }
                else {
                    Logger.debug(LOG_TAG, "Could not commit fragment transaction, queued for onResume.");
                    // execPendingTransactions is stored with the entry so that replay in onResumeFragments follows
                    // the same path.
                    pendingTransactions.enqueue(ft, execPendingTransactions);
                }
            }
        });
    }

    /**
     * Dismisses the dialog fragment with this tag now if resumed, otherwise on the next
     * onResumeFragments, after the queued transactions.
     */
    public void dismissDialogWhenResumed(final String tag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (resumed.get()) {
                    dismissDialogByTag(tag);
                }
                else {
                    // Repeated tags are not collapsed, and each one is replayed in onResumeFragments. A tag that
                    // matches no dialog by then is ignored. A dialog queued before with this tag is dropped,
                    // so it is not shown after its dismissal.
                    queuedDialogs.removeIf(it -> it.tag.equals(tag));
                    pendingDismissTags.add(tag);
                }
            }
        });
    }

    /**
     * Does nothing when no fragment has the tag or when that fragment is not a DialogFragment.
     */
    private void dismissDialogByTag(String tag) {

        DialogFragment fragment = findDialogFragment(tag);

        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void finish() {

        super.finish();
        // Applies the theme's close animations read in onCreate to every finish, including
        // finishes from finishIfNeeded.
        overridePendingTransition(closeEnterAnimation, closeExitAnimation);
    }

    public DialogFragment findDialogFragment(String tag) {

        // findFragmentByTag only sees fragments whose transactions have executed, so a dialog
        // shown without executePending may not be found yet.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment != null && fragment instanceof DialogFragment) {
            return (DialogFragment) fragment;
        }

        return null;
    }

    public void toggleProgressDialog(boolean show) {
        toggleProgressDialogWithMessage(show, null);
    }

    public void toggleProgressDialogWithMessage(boolean show, String message) {
        toggleProgressDialogWithOptions(show, message, null);
    }

    @Deprecated
    public void toggleProgressDialogWithOptions(boolean show, String message, AlertDialogFragment.ListenerAdapter alertDialogListener) {
        // The old progress dialog is dismissed before the new one is shown. On replay in onResumeFragments,
        // dismissals also run before queued dialogs, so the new dialog survives.
        dismissDialogWhenResumed("progress_dialog_tag");

        // Example while not resumed: toggleProgressDialog(true) queues a dismissal and the
        // progress dialog. A following toggleProgressDialog(false) drops that queued dialog and
        // queues another dismissal, so onResumeFragments dismisses twice and shows nothing.
        if (show) {

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setTransparent(true);
            builder.setPositiveButtonText(null);
            builder.setListener(alertDialogListener);

            final View customView;

            // An empty message is handled like null: the plain layout and the default
            // accessibility string are used.
            if (message != null && message.length() > 0) {
                customView = getLayoutInflater().inflate(LayoutIds.progressDialogWithMessage, null, false);
                ((TextView)customView.findViewById(ViewIds.progressMessage)).setText(message);
                builder.setAccessibilityMessage(message);
            } else {
                customView = getLayoutInflater().inflate(LayoutIds.progressDialog, null, false);
                builder.setAccessibilityMessage(getString(StringIds.progressAccessibilityMessage));
            }

            builder.setCustomView(customView);

            // executePending makes the progress dialog findable by tag right after show, so a
            // later toggle can dismiss it.
            showBuiltDialog(builder, "progress_dialog_tag", new DialogOptions()
                    .setExecutePending(true)
            );
        }
    }

    public boolean isDialogShowing(String tag) {

        DialogFragment fragment = findDialogFragment(tag);

        // A dialog fragment whose getDialog() is null counts as not showing.
        return (fragment != null) && (fragment.getDialog() != null) && (fragment.getDialog().isShowing());
    }

    protected boolean isSessionChanged(Bundle bundle) {
        // A missing key reads as 0 from getLong, so a saved bundle without it counts as changed,
        // while a null bundle (fresh start) never does. Example: a bundle saved with 1000 and
        // restored where APP_LAUNCH_ID is 2000 returns true.
        return bundle != null && bundle.getLong(APP_ID_KEY) != APP_LAUNCH_ID;
    }
    protected void finishIfSessionChanged(Bundle bundle) {
        if (isSessionChanged(bundle)) finishIfNeeded();
    }

    protected void finishIfNeeded() {
        overridePendingTransition(0, 0);
        // Example: a task root with the default shouldFinishIfNotRoot (true) still finishes. Only
        // a root activity whose override returns false stays open, and a non-root activity always
        // finishes.
        if(isTaskRoot() && !shouldFinishIfNotRoot()) return;

        finish();
    }

    /**
     * Subclasses return false to stay open when they are the task root.
     */
    protected boolean shouldFinishIfNotRoot() {
        return true;
    }

    @Override
    public void onBackPressed() {

        Logger.debug(LOG_TAG, "onBackPressed");

        // A true result consumes the press, so neither the default handling nor onAfterBackPress
        // runs.
        if (interceptBackPress()) {
            return;
        }

        super.onBackPressed();
        onAfterBackPress();
    }

    protected boolean interceptBackPress() {
        return false;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        LOG_TAG = getClass().getSimpleName();
        Logger.debug(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // finish() here does not stop the rest of onCreate, so the layout and hooks still run.
        finishIfSessionChanged(savedInstanceState);

        onBeforeSetContentView(savedInstanceState);

        setContentView(getLayoutResId());

        if (shouldSetupFonts()) {

            // The typefaces are loaded from assets once and kept in FontLinkHelper for later
            // activities.
            if (FontLinkHelper.getRegularTypeface() == null) {
                FontLinkHelper.setTypefaces(
                        Typeface.createFromAsset(getAssets(), "Arial.ttf"),
                        Typeface.createFromAsset(getAssets(), "ArialBold.ttf")
                );
            }

            FontLinkHelper.applyFonts(getWindow().getDecorView().findViewById(android.R.id.content));
        }

        pendingTransactions = new PendingTransactions();

        queuedDialogs = new ArrayList<QueuedDialog>();
        pendingDismissTags = new ArrayList<String>();

        // Read the theme's close animations so finish() can apply them
        TypedArray array = getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowAnimationStyle});
        int resId = array.getResourceId(0, 0);
        // TypedArrays are pooled, so each one is recycled right after reading.
        array.recycle();

        array = getTheme().obtainStyledAttributes(
                resId, new int[] {
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });

        closeEnterAnimation = array.getResourceId(0, 0);
        closeExitAnimation = array.getResourceId(1, 0);
        array.recycle();

        // Subclass setup runs last, when the queues and animations are ready.
        onAfterCreate(savedInstanceState);
    }

    protected void onBeforeSetContentView(Bundle savedInstanceState) {
        // do nothing
    }


    protected void onAfterCreate(Bundle savedInstanceState) {
        // do nothing
    }

    /**
     * Override this to opt out of applying the app fonts to the content view.
     */
    public boolean shouldSetupFonts() {
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Logger.debug(LOG_TAG, "onDestroy. isFinishing: " + isFinishing());
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Starts at most one held intent per resume, the one pop() returns.
        // startActivityWhenForeground adds it back if the application is still not in the
        // foreground.
        PendingIntents pendingIntents = PendingIntents.INSTANCE;

        if (!pendingIntents.getIntents().empty()) {
            startActivityWhenForeground(pendingIntents.getIntents().pop());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Logger.debug(LOG_TAG, "onSaveInstanceState called.");

        // Cleared before super saves state, so every request from here on is queued until onResumeFragments runs.
        resumed.set(false);
        outState.putLong(APP_ID_KEY, APP_LAUNCH_ID);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {

        Logger.debug(LOG_TAG, "onStop");

        // Cleared before super.onStop, as in onSaveInstanceState, so requests from now on are
        // queued.
        resumed.set(false);
        super.onStop();
    }

    public void setAccessibilityTextResId(int stringId) {
        accessibilityText = getString(stringId);
    }

    public void setAccessibilityText(String text) {
        accessibilityText = text;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        DialogOptions options = new DialogOptions();
        // Only an AlertDialogFragment that asks for it gets duplicate prevention, and
        // executePending stays false.
        options.preventDuplicate = dialog instanceof AlertDialogFragment && ((AlertDialogFragment) dialog).isPreventDuplicate();
        showDialogWhenResumed(dialog, tag, options);
    }

    public void showDialogWhenResumed(final DialogFragment dialog, final String tag, final DialogOptions options) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (!resumed.get()) {

                    Logger.debug(LOG_TAG, "Dialog with tag '" + tag + "' could not be displayed, queued for onResume.");

                    // If user asked to prevent duplicate, we need to check on the already
                    // queued dialogs
                    if (options.preventDuplicate) {

                        boolean found = false;

                        for (QueuedDialog it : queuedDialogs) {

                            if (it.tag.equals(tag)) {

                                found = true;
                                break;
                            }
                        }

                        // The first queued dialog with a tag wins, and later ones with that tag
                        // are dropped.
                        if (found) {

                            // Dialog already queued, just stop here
                            return;
                        }
                    }

                    // Without preventDuplicate, dialogs with the same tag all queue and all are
                    // shown on replay.
                    queuedDialogs.add(new QueuedDialog(dialog, tag, options));
                    return;
                }

                // Once resumed, duplicates are judged by isDialogShowing, so a dialog fragment
                // that is added but has no showing Dialog does not block a new one.
                if (options.preventDuplicate && isDialogShowing(tag)) {
                    return; // prevent duplicate
                }

                showDialogNow(dialog, tag, options);
            }
        });
    }

    private void showDialogNow(DialogFragment dialog, String tag, DialogOptions options) {

        // show() commits a transaction, so this runs only while resumed or during replay.
        // executePending then runs that transaction at once.
        dialog.show(getSupportFragmentManager(), tag);

        if (options.executePending) {
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Deprecated
    public void showBuiltDialog(AlertDialogFragment.Builder builder, String tag, DialogOptions options) {

        showDialogWhenResumed(
                builder.create(),
                tag,
                options
        );
    }

    public void startActivityWhenForeground(Intent i) {
        // Requires the Application to be a ForegroundTrackingApplication, or the cast fails. In
        // the background the intent is held and started from a later onResume.
        if(((ForegroundTrackingApplication) getApplication()).isInForeground()) {
            startActivity(i);
        } else {
            PendingIntents.INSTANCE.addIntent(i);
        }
    }

    @Override
    protected void onResumeFragments() {

        super.onResumeFragments();

        // Set first, so requests handled from here on run at once instead of being queued.
        resumed.set(true);

        // Transactions go first, so the dismissals and shows below work on the fragment set those
        // transactions build.
        pendingTransactions.commitQueued(getSupportFragmentManager());

        for (String it : pendingDismissTags) {

            Logger.debug(LOG_TAG, "Queued dialog with tag '" + it + "' was dismissed.");

            dismissDialogByTag(it);
        }

        // Each queue is cleared only after its loop, since the loops do not remove entries.
        pendingDismissTags.clear();

        for (QueuedDialog it : queuedDialogs) {

            String tag = it.tag;

            Logger.debug(LOG_TAG, "Queued dialog with tag '" + tag + "' was displayed.");

            showDialogNow(it.dialog, it.tag, it.options);
        }

        queuedDialogs.clear();
    }

    /**
     * One deferred show request, replayed through showDialogNow with its own options.
     */
    private static class QueuedDialog {

        private DialogFragment dialog;
        private String tag;
        private DialogOptions options;

        private QueuedDialog(DialogFragment dialog, String tag, DialogOptions options) {

            this.dialog = dialog;
            this.tag = tag;
            this.options = options;
        }
    }
}
