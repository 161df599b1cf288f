/*
 * Drives a real SetupSuccessPasscodeActivity through pause, saved state, stop, start and resume to
 * test how its base-class helpers hold back UI work while the activity is in the background. Each
 * test asks for work while stopped: fragment transactions, dialog shows and dismissals, progress
 * toggles or activity starts. It asserts that none of it has happened, then resumes and asserts
 * that it all ran in the order asked. The main looper is idled after each step so that posted
 * fragment work settles before the assertions run.
 */
package com.dorrifen.banking.android.commons.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrifen.banking.android.logon.activity.SetupSuccessPasscodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dialog.AlertDialogFragment;
import navigation.PendingIntents;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Fully set up (created, started and resumed) for each test, because JUnit makes a new
     * instance of the class for every test method.
     */
    private final ActivityController<SetupSuccessPasscodeActivity> controller =
            Robolectric.buildActivity(SetupSuccessPasscodeActivity.class).setup();
    private final SetupSuccessPasscodeActivity activity = controller.get();

    private void pauseAndStop() {
        // Saving instance state after pause puts the fragment manager in its saved state, which is
        // the state these tests need to reach.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resume() {
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialogFragment dialog() {
        return new AlertDialogFragment.Builder().setMessage("queued").create();
    }

    @Test
    public void transactionsDialogsAndDismissalsAskedForWhilePausedRunInOrderOnResume() {
        // Shown while resumed, so after idling it is visible at once; it is the dialog that is
        // later dismissed while stopped.
        activity.showDialog(dialog(), "old");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDialogShowing("old"));

        pauseAndStop();
        Fragment fragment = new Fragment();
        // Committed while stopped; the checks below expect the fragment to be absent until resume.
        activity.commitTransaction(activity.getSupportFragmentManager().beginTransaction().add(fragment, "work"));
        activity.dismissDialogWhenResumed("old");
        AlertDialogFragment next = dialog();
        activity.showDialog(next, "next");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling is not enough while stopped: the transaction and the new dialog are still
        // missing, and the old dialog is still there.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("work"));
        assertNull(activity.findDialogFragment("next"));
        assertNotNull(activity.findDialogFragment("old"));

        resume();
        // After resume all three requests have run: the same fragment object sits under "work",
        // "old" is gone and "next" is the exact instance passed in.
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentByTag("work"));
        assertNull(activity.findDialogFragment("old"));
        assertSame(next, activity.findDialogFragment("next"));
        assertTrue(activity.isDialogShowing("next"));
    }

    @Test
    public void aDialogThatPreventsDuplicatesIsQueuedOncePerTag() {
        pauseAndStop();
        // Two requests under one tag while stopped; with setPreventDuplicate set, only one
        // fragment tagged "once" exists after resume.
        for (int i = 0; i < 2; i++) {
            activity.showDialog(new AlertDialogFragment.Builder().setPreventDuplicate(true).create(), "once");
        }
        resume();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "once".equals(f.getTag())).count());
    }

    @Test
    public void progressDialogShowsTheMessageOnATransparentBackgroundAndHides() {
        // The progress dialog uses the fixed tag progress_dialog_tag. Its window holds the message
        // on a transparent background and has no positive button.
        activity.toggleProgressDialogWithMessage(true, "Signing in");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDialogShowing("progress_dialog_tag"));
        View window = activity.findDialogFragment("progress_dialog_tag").getDialog().getWindow().getDecorView();
        assertEquals("Signing in", ((TextView) window.findViewById(ViewIds.progressMessage)).getText().toString());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) window.findViewById(ViewIds.dialogBackground).getBackground()).getColor());
        assertNull(window.findViewById(ViewIds.positiveButton));

        activity.toggleProgressDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isDialogShowing("progress_dialog_tag"));

        // Shown and hidden again while paused: nothing is left showing on resume.
        pauseAndStop();
        activity.toggleProgressDialogWithMessage(true, "Signing in");
        activity.toggleProgressDialog(false);
        resume();
        assertFalse(activity.isDialogShowing("progress_dialog_tag"));
    }

    @Test
    public void anIntentStartedInTheBackgroundIsHeldUntilTheNextResume() {
        Intent now = new Intent("now");
        // While resumed, the intent is started at once and nothing is queued.
        activity.startActivityWhenForeground(now);
        assertSame(now, shadowOf(activity).getNextStartedActivity());

        pauseAndStop();
        Intent later = new Intent("later");
        // While stopped, the intent is kept as the single entry in the shared PendingIntents list
        // instead of being started.
        activity.startActivityWhenForeground(later);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, PendingIntents.INSTANCE.getIntents().size());

        resume();
        // On resume the same Intent object is started and the shared list is emptied.
        assertSame(later, shadowOf(activity).getNextStartedActivity());
        assertTrue(PendingIntents.INSTANCE.getIntents().empty());
    }
}
