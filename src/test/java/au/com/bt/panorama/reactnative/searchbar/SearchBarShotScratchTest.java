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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bt.panorama.R;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SearchBarShotScratchTest {
    private static final int TAG = 41;
    private AppCompatActivity activity;
    private ReactApplicationContext reactContext;
    private SearchBarManager manager;
    private SearchBarView searchBar;

    @Before
    public void createSearchBar() {
        // The bar lays itself out on every frame; frames that take no time would never let the looper idle.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        manager = new SearchBarManager(reactContext);
        searchBar = manager.createView(TAG, new ThemedReactContext(reactContext, activity));
        activity.setContentView(searchBar);
        manager.updateProperties(searchBar, JavaOnlyMap.of(
                "hint", "Search investors",
                "placeholder", "Tap to search",
                "maxSuggestionCount", 2,
                "resultsViewType", "native",
                "nativeStyle", JavaOnlyMap.of(
                        "textColor", JavaOnlyArray.of(255, 0, 0),
                        "hintColor", JavaOnlyArray.of(0, 0, 255),
                        "arrowIconTint", JavaOnlyArray.of(0, 128, 0), "clearIconTint", JavaOnlyArray.of(200, 0, 0)),
                "suggestions", JavaOnlyArray.of(
                        suggestion("h1", "Smith", "", true),
                        suggestion("s2", "Jones", "Account 22", false),
                        suggestion("s3", "Brown", "Account 33", false))));
        runFrames();
    }

    private static void runFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ReadableMap suggestion(String id, String title, String description, boolean historical) {
        return JavaOnlyMap.of("id", id, "title", title, "description", description, "isHistorical", historical);
    }

    private RecyclerView suggestionList() {
        return searchBar.findViewById(R.id.mt_recycler);
    }

    @Test
    public void shot() throws Exception {
        searchBar.findViewById(R.id.mt_placeholder).performClick();
        ((EditText) searchBar.findViewById(R.id.mt_editText)).setText("Jo");
        runFrames();
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/work/scratch/b-sb/shot.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
}
