/*
 * Tests the SearchBar view manager from the app's React package against a bar attached to a
 * started MainActivity's content. Setup pauses the choreographer and creates the view under a
 * fixed tag. It sets the hint, colours, a limit of two suggestions and three suggestions through
 * updateProperties, then advances the main looper 100 ms so frames lay the bar out. Tests read the
 * built child views by id, check the events sent to JavaScript in the context's recorded calls,
 * manage React children through the manager, and count layout passes while the bar is detached and
 * attached again.
 */
package au.com.bt.panorama.reactnative.searchbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.bt.panorama.MainActivity;
import au.com.bt.panorama.R;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import reactpackage.AppReactPackage;

@RunWith(RobolectricTestRunner.class)
public class SearchBarManagerTest {
    /**
     * The view tag given to createView; every event the bar sends carries it as its first
     * argument.
     */
    private static final int TAG = 41;
    private MainActivity activity;
    private ReactApplicationContext reactContext;
    private SearchBarManager manager;
    private SearchBarView searchBar;

    @Before
    public void createSearchBar() {
        // The bar lays itself out on every frame; frames that take no time would never let the looper idle.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        for (ViewManager viewManager : new AppReactPackage().createViewManagers(reactContext)) {
            if (viewManager.getName().equals("SearchBar")) {
                manager = (SearchBarManager) viewManager;
            }
        }
        // The view is created in a ThemedReactContext over the activity and added to the content,
        // so it is attached and can lay out.
        searchBar = manager.createView(TAG, new ThemedReactContext(reactContext, activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(searchBar);
        // textColor and hintColor are RGB arrays; with maxSuggestionCount 2, only the first two of
        // the three suggestions become rows.
        manager.updateProperties(searchBar, JavaOnlyMap.of(
                "hint", "Search investors",
                "placeholder", "Tap to search",
                "maxSuggestionCount", 2,
                "resultsViewType", "native",
                "nativeStyle", JavaOnlyMap.of(
                        "textColor", JavaOnlyArray.of(255, 0, 0),
                        "hintColor", JavaOnlyArray.of(0, 0, 255),
                        "arrowIconTint", JavaOnlyArray.of(0, 128)),
                "suggestions", JavaOnlyArray.of(
                        suggestion("h1", "Smith", "", true),
                        suggestion("s2", "Jones", "Account 22", false),
                        suggestion("s3", "Brown", "Account 33", false))));
        runFrames();
    }

    private static void runFrames() {
        // With the choreographer paused, moving the looper clock on by 100 ms runs only the frames
        // due in that window, so each call does a bounded amount of work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ReadableMap suggestion(String id, String title, String description, boolean historical) {
        // Builds one entry in the shape the suggestions prop takes.
        return JavaOnlyMap.of("id", id, "title", title, "description", description, "isHistorical", historical);
    }

    private RecyclerView suggestionList() {
        return searchBar.findViewById(R.id.mt_recycler);
    }

    @Test
    @Config(qualifiers = "night")
    public void propsShowBothRowKindsStyledOnTheActivity() {
        // Creating the bar set the activity window to resize for the soft keyboard.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        EditText text = searchBar.findViewById(R.id.mt_editText);
        assertEquals("Search investors", text.getHint().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertEquals(Color.BLUE, text.getCurrentHintTextColor());
        assertEquals("Tap to search", ((TextView) searchBar.findViewById(R.id.mt_placeholder)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) searchBar.findViewById(R.id.mt_arrow)).getCurrentTextColor());
        // With resultsViewType native, the container for React-rendered results stays gone.
        assertEquals(View.GONE, searchBar.findViewById(R.id.mt_rn_container).getVisibility());

        RecyclerView list = suggestionList();
        // There are three suggestions but only two rows, because maxSuggestionCount 2 caps the
        // list.
        assertEquals(2, list.getChildCount());
        View historical = list.getChildAt(0);
        TextView historicalText = historical.findViewById(R.id.text);
        assertEquals("Smith", historicalText.getText().toString());
        // A historical row keeps its delete icon invisible.
        assertEquals(View.INVISIBLE, historical.findViewById(R.id.iv_delete).getVisibility());
        // Under the night qualifier the row text is white, not the red textColor set for the
        // input.
        assertEquals(Color.WHITE, historicalText.getCurrentTextColor());
        View plain = list.getChildAt(1);
        assertEquals("Jones", ((TextView) plain.findViewById(R.id.title)).getText().toString());
        TextView description = plain.findViewById(R.id.description);
        assertEquals("Account 22", description.getText().toString());
        assertEquals(Color.WHITE, description.getCurrentTextColor());
        assertTrue(list.getHeight() > 0);
    }

    @Test
    public void typingRowTapArrowAndBackReachJavaScript() {
        // The placeholder tap, text change, row tap and arrow tap produce three events in order;
        // the placeholder tap itself sends none.
        searchBar.findViewById(R.id.mt_placeholder).performClick();
        ((EditText) searchBar.findViewById(R.id.mt_editText)).setText("Jo");
        suggestionList().getChildAt(1).performClick();
        searchBar.findViewById(R.id.mt_arrow).performClick();

        List<ReactContext.JSCall> calls = reactContext.getJSCalls();
        assertEquals(3, calls.size());
        assertEvent(calls.get(0), "onTextChanged");
        // Event payloads sit at args[2]: text for onTextChanged, suggestionId for
        // onSuggestionSelected, and null for the onBackPressed that the arrow sends.
        assertEquals("Jo", ((ReadableMap) calls.get(0).args[2]).getString("text"));
        assertEvent(calls.get(1), "onSuggestionSelected");
        assertEquals("s2", ((ReadableMap) calls.get(1).args[2]).getString("suggestionId"));
        assertEvent(calls.get(2), "onBackPressed");
        assertNull(calls.get(2).args[2]);

        // A tap on a row before the list lays out new suggestions is ignored.
        manager.updateProperties(searchBar, JavaOnlyMap.of("suggestions", JavaOnlyArray.of(suggestion("s4", "Green", "", false))));
        suggestionList().getChildAt(0).performClick();
        assertEquals(3, reactContext.getJSCalls().size());

        assertTrue(searchBar.isSuggestionsVisible());
        // A back key while suggestions show closes them; once frames run, the list has collapsed
        // to zero height.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runFrames();
        assertFalse(searchBar.isSuggestionsVisible());
        assertEquals(0, suggestionList().getHeight());
    }

    private static void assertEvent(ReactContext.JSCall call, String name) {
        // Every event goes through receiveEvent, with the view tag and the event name as its first
        // two arguments.
        assertEquals("receiveEvent", call.method);
        assertEquals(TAG, call.args[0]);
        assertEquals(name, call.args[1]);
    }

    @Test
    public void reactChildrenLiveInTheInnerContainer() {
        View first = new View(activity);
        View second = new View(activity);
        manager.addView(searchBar, first, 0);
        // Inserting at 0 twice leaves second at index 0 and first at index 1, so removeViewAt(0)
        // takes out second.
        manager.addView(searchBar, second, 0);

        assertEquals(2, manager.getChildCount(searchBar));
        assertSame(second, manager.getChildAt(searchBar, 0));
        manager.removeViewAt(searchBar, 0);

        // React children are parented by the inner mt_rn_container, and removing them leaves the
        // bar's own mt_container in place.
        assertSame(searchBar.findViewById(R.id.mt_rn_container), first.getParent());
        assertNull(second.getParent());
        assertNotNull(searchBar.findViewById(R.id.mt_container));
    }

    @Test
    public void aDetachedBarStopsItsFrameLoopUntilAttachedAgain() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(searchBar);
        AtomicInteger frames = new AtomicInteger();
        searchBar.getViewTreeObserver().addOnGlobalLayoutListener(frames::incrementAndGet);
        // The first run may still count a layout left over from the removal; afterDetach is taken
        // after it, and a second run must add none.
        runFrames();
        int afterDetach = frames.get();
        runFrames();
        assertEquals(afterDetach, frames.get());

        content.addView(searchBar);
        runFrames();
        // Attaching the bar again restarts the frame loop, so layouts are counted again.
        assertTrue(frames.get() > afterDetach);
    }
}
