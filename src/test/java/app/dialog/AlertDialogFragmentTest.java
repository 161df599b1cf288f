/*
 * Checks, under Robolectric, the alert dialog fragment shown through a real activity. It covers
 * the title, message and button texts, the order of listener callbacks on a button click and on
 * cancel, the one-button connection error dialog shown when no network is active, and the font and
 * link helpers applied to plain views. Each test shows a dialog by tag through the activity and
 * idles the main looper so queued work runs. It then reads child views from the dialog window's
 * decor view.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrifen.banking.android.logon.activity.SetupSuccessPasscodeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.DialogResources;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh activity;
     * setup() drives it through create, start and resume so dialogs can be shown.
     */
    private final SetupSuccessPasscodeActivity activity =
            Robolectric.buildActivity(SetupSuccessPasscodeActivity.class).setup().get();
    /**
     * Holds callback names in arrival order; the assertions compare whole lists, so both the order
     * and the absence of extra callbacks are checked.
     */
    private final List<String> events = new ArrayList<>();

    private final AlertDialogFragment.Listener listener = new AlertDialogFragment.Listener() {
        public void onPositiveClick(AlertDialogFragment dialog) { events.add("positive"); }
        public void onNegativeClick() { events.add("negative"); }
        public void onCancelled() { events.add("cancelled"); }
        public void onDismissed() { events.add("dismissed"); }
    };

    /**
     * Attaches the shared listener, shows the dialog under the given tag and idles the main looper
     * so queued work from showing runs before the fragment is looked up by that tag.
     */
    private View show(AlertDialogFragment.Builder builder, String tag) {
        activity.showDialog(builder.setListener(listener).create(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findDialogFragment(tag).getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogShowsTitleMessageAndBothButtonsAndReportsPositiveThenDismissed() {
        View root = show(new AlertDialogFragment.Builder().setTitle("Title").setMessage("Message")
                .setNegativeButtonRes(DialogResources.NEGATIVE_BUTTON), "alert");
        assertEquals("Title", text(root, ViewIds.titleText));
        assertEquals("Message", text(root, ViewIds.messageText));
        // The builder set no positive text here, so the expected Ok is the builder's default
        // positive label.
        assertEquals("Ok", text(root, ViewIds.positiveButton));
        assertEquals(activity.getString(DialogResources.NEGATIVE_BUTTON), text(root, ViewIds.negativeButton));

        ((Button) root.findViewById(ViewIds.positiveButton)).performClick();
        // Idling lets the dismissal run, so positive is expected first and dismissed second, with
        // nothing else recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive", "dismissed"), events);
        assertFalse(activity.isDialogShowing("alert"));
    }

    @Test
    public void cancellingACancelableDialogReportsCancelledThenDismissed() {
        show(new AlertDialogFragment.Builder().setMessage("Message").setCancelable(true), "alert");
        // Cancels the dialog itself rather than clicking a button, so only the cancel path
        // reports, again followed by dismissed.
        activity.findDialogFragment("alert").getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancelled", "dismissed"), events);
    }

    @Test
    public void withoutANetworkTheConnectionErrorDialogHasOneButton() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the helper see no connection; the next line
        // checks that first, so a failure points at the setup rather than the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(ConnectionErrorHelper.isConnected(activity));

        ConnectionErrorHelper.showConnectionError(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The helper shows its dialog under the tag connection-error, which is how the test finds
        // it.
        View root = activity.findDialogFragment("connection-error").getDialog().getWindow().getDecorView();
        assertEquals(activity.getString(res.StringIds.connectionErrorMessage), text(root, ViewIds.messageText));
        assertEquals(activity.getString(res.StringIds.connectionErrorButton), text(root, ViewIds.positiveButton));
        // Only one button is expected: the negative button must be GONE, not merely empty or
        // invisible.
        assertEquals(View.GONE, root.findViewById(ViewIds.negativeButton).getVisibility());
    }

    @Test
    public void fontsGoByStyleAndLinksAreClickableWithoutUnderline() {
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "Arial.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "ArialBold.ttf");
        // Registers the regular and bold faces that applyFonts then chooses between by each view's
        // current style.
        FontLinkHelper.setTypefaces(regular, bold);
        LinearLayout tree = new LinearLayout(activity);
        TextView plain = new TextView(activity);
        TextView heading = new TextView(activity);
        // Only the heading starts bold, so it should end up with a face other than the regular one
        // that still has the bold style.
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        tree.addView(plain);
        tree.addView(heading);
        FontLinkHelper.applyFonts(tree);
        assertSame(regular, plain.getTypeface());
        assertNotSame(regular, heading.getTypeface());
        assertEquals(Typeface.BOLD, heading.getTypeface().getStyle());

        // The anchor markup becomes a URL span while the newline is kept, so the shown text starts
        // with both lines and only the link's text.
        FontLinkHelper.linkify(activity, plain, "Line one\nsee <a href=\"https://example.org\">terms</a>");
        Spanned shown = (Spanned) plain.getText();
        assertTrue(shown.toString().startsWith("Line one\nsee terms"));
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        assertEquals("https://example.org", links[0].getURL());
        // The paint starts underlined, so a false result shows that the span's draw state turns
        // underlining off.
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        links[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        // Links only respond to taps if the view has a link movement method.
        assertTrue(plain.getMovementMethod() instanceof LinkMovementMethod);
    }
}
