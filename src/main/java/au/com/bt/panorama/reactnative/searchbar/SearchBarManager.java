/*
 * Exposes SearchBarView to React Native as the native component "SearchBar". Each new view gets a
 * SuggestionAdapter themed from the system night mode. It also gets listeners that turn text
 * edits, suggestion taps and back-arrow clicks into bubbling JS events addressed by the view's id.
 * React props set the hint, placeholder, colours, results mode and suggestion list. React children
 * are routed into the view's content container rather than the bar itself. The current activity's
 * soft input mode is set to adjust-resize while a bar is created and reset when it is dropped.
 */
package au.com.bt.panorama.reactnative.searchbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import app.recent.BaseHistoryAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.biometric.ReadableMapReader;

public class SearchBarManager extends ViewGroupManager<SearchBarView> {
    private static final String REACT_CLASS = "SearchBar";
    /**
     * Application context kept for the current activity and the JS event emitter; it is separate
     * from the themed context that createViewInstance receives.
     */
    private final ReactApplicationContext reactContext;

    public SearchBarManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Does nothing when no activity is current, so the call is harmless during creation or
     * teardown without a window.
     */
    private void adjustSoftInputMode(int softInputMode) {
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(softInputMode);
        }
    }

    /**
     * Takes entries 0, 1 and 2 as red, green and blue with full opacity, e.g. [255, 0, 0] gives
     * opaque red; callers check that the array has exactly three entries first.
     */
    private int createColourFromArray(ReadableArray array) {
        return Color.rgb(array.getInt(0), array.getInt(1), array.getInt(2));
    }

    /**
     * Sent with no payload; the event name must match a key exported by
     * getExportedCustomBubblingEventTypeConstants or JS never sees it.
     */
    private void onBackPressed(int reactTag) {
        reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(reactTag, "onBackPressed", null);
    }

    /**
     * The payload carries the whole current text, not just the edited range.
     */
    private void onSearchTextChanged(final int reactTag, String text) {
        WritableMap event = Arguments.createMap();
        event.putString("text", text);

        reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(reactTag, "onTextChanged", event);
    }

    /**
     * Sends the suggestion's id rather than its row position, so JS can match it against the array
     * it passed in.
     */
    private void onSuggestionSelected(final int reactTag, String suggestionId) {
        WritableMap event = Arguments.createMap();
        event.putString("suggestionId", suggestionId);

        reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(reactTag, "onSuggestionSelected", event);
    }

    private void setUpListeners(final SearchBarView searchBar) {
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including text set from code, and reports the full text
                // after the change.
                onSearchTextChanged(searchBar.getId(), s.toString());
            }

            @Override public void afterTextChanged(Editable s) {}
        });
        searchBar.setSuggestionsClickListener(new BaseHistoryAdapter.ItemClickListener() {
            // Removal does nothing here.
            @Override public void onRemoveClick(int itemPosition, View removeBtn) {}

            @Override
            public void onItemSelect(int itemPosition, View row) {
                // itemPosition indexes the list stored by setSuggestions, so a stale position
                // would read the wrong entry or fail.
                Suggestion clickedSuggestion = (Suggestion) searchBar.getLastSuggestions().get(itemPosition);
                onSuggestionSelected(searchBar.getId(), clickedSuggestion.id);
            }
        });

        // SearchBarView runs this runnable only for clicks on its back-arrow view.
        searchBar.setOnBackPressedListener(() -> onBackPressed(searchBar.getId()));
    }

    /**
     * Every map must supply id, title, description and isHistorical. Order is kept so that row
     * positions line up with the JS array. An empty array gives an empty list.
     */
    private List<Suggestion> toSuggestions(ReadableArray suggestions) {
        List<Suggestion> result = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            ReadableMap suggestion = suggestions.getMap(i);
            result.add(new Suggestion(
                    suggestion.getString("id"),
                    suggestion.getString("title"),
                    suggestion.getString("description"),
                    suggestion.getBoolean("isHistorical")
            ));
        }

        return result;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void addView(SearchBarView parent, View child, int index) {
        // React children go into the content container, not into the bar's own layout.
        parent.addContent(child, index);
    }

    @Override
    public int getChildCount(SearchBarView parent) {
        // The count, lookup and removal below must use the same container as addView, so that
        // React's child indexes agree with it.
        return parent.getContentContainer().getChildCount();
    }

    @Override
    public View getChildAt(SearchBarView parent, int index) {
        return parent.getContentContainer().getChildAt(index);
    }

    @Override
    public void removeViewAt(SearchBarView parent, int index) {
        parent.getContentContainer().removeViewAt(index);
    }

    @Override
    protected SearchBarView createViewInstance(ThemedReactContext reactContext) {
        // Only the night bits of uiMode are kept; dark mode means the system night mode is on.
        int nightModeFlags = reactContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean darkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        SearchBarView searchBar = new SearchBarView(reactContext, null);
        searchBar.setNavButtonEnabled(false);
        searchBar.initViews();
        searchBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)reactContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter must be installed before setUpListeners runs, because SearchBarView routes
        // the click listener to a SuggestionAdapter only if the recycler already holds one.
        searchBar.setCustomSuggestionAdapter(new SuggestionAdapter(inflater, darkMode));
        // Listeners are attached at creation, before any suggestions are set, so rows built later
        // get a click handler.
        setUpListeners(searchBar);
        // Resize lets the window shrink above the keyboard while a search bar exists.
        adjustSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return searchBar;
    }

    @Override
    public void onDropViewInstance(SearchBarView searchBar) {
        // On API 30 and later the mode becomes adjust-nothing; earlier versions keep
        // adjust-resize, the same mode set at creation. Neither branch brings back whatever mode
        // the activity had before.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adjustSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            adjustSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers each of the three events with a bubbled name equal to the event name, so JS
        // handlers use the same names.
        return MapBuilder.<String, Object>builder()
            .put(
                "onBackPressed",
                MapBuilder.of(
                    "phasedRegistrationNames",
                    MapBuilder.of("bubbled", "onBackPressed")))
            .put(
                "onTextChanged",
                MapBuilder.of(
                    "phasedRegistrationNames",
                    MapBuilder.of("bubbled", "onTextChanged")))
            .put(
                "onSuggestionSelected",
                MapBuilder.of(
                    "phasedRegistrationNames",
                    MapBuilder.of("bubbled", "onSuggestionSelected")))
            .build();
    }

    @ReactProp(name = "hint")
    public void setHint(SearchBarView searchBar, String hint) {
        searchBar.setHint(hint);
    }

    @ReactProp(name = "maxSuggestionCount")
    public void setMaxSuggestionCount(SearchBarView searchBar, int maxSuggestionCount) {
        searchBar.setMaxSuggestionCount(maxSuggestionCount);
    }

    @ReactProp(name = "placeholder")
    public void setPlaceholder(SearchBarView searchBar, String placeholder) {
        searchBar.setPlaceHolder(placeholder);
    }

    @ReactProp(name = "resultsViewType")
    public void setResultsViewType(SearchBarView searchBar, String type) {
        // "native" hides the React content container and leaves the native suggestion list. Any
        // other string hides the suggestion list instead. Neither container can be shown again
        // through this prop.
        if (type.equals("native")) {
            searchBar.hideRnContainer();
        } else {
            searchBar.hideSuggestions();
        }
    }

    @ReactProp(name = "nativeStyle")
    public void setStyle(SearchBarView searchBar, ReadableMap style) {
        // Each colour array is used only when it has exactly three entries; any other length falls
        // back to black.
        ReadableMapReader reader = new ReadableMapReader(style);
        ReadableArray textColorArr = reader.getArray("textColor");
        ReadableArray hintColorArr = reader.getArray("hintColor");
        ReadableArray clearIconTintArr = reader.getArray("clearIconTint");
        ReadableArray arrowIconTintArr = reader.getArray("arrowIconTint");
        ReadableArray searchIconTintArr = reader.getArray("searchIconTint");

        searchBar.setTextColor(
            textColorArr.size() == 3 ? createColourFromArray(textColorArr) : Color.BLACK
        );
        searchBar.setTextHintColor(
            hintColorArr.size() == 3 ? createColourFromArray(hintColorArr) : Color.BLACK
        );
        searchBar.setClearIconTint(
            clearIconTintArr.size() == 3 ? createColourFromArray(clearIconTintArr) : Color.BLACK
        );
        searchBar.setArrowIconTint(
            arrowIconTintArr.size() == 3 ? createColourFromArray(arrowIconTintArr) : Color.BLACK
        );
        searchBar.setSearchIconTint(
            searchIconTintArr.size() == 3 ? createColourFromArray(searchIconTintArr) : Color.BLACK
        );
        // Applied to the card container through SearchBarView's override, so the bar always draws
        // a transparent card.
        searchBar.setBackgroundColor(Color.TRANSPARENT);
    }

    @ReactProp(name = "suggestions")
    public void setSuggestions(SearchBarView searchBar, ReadableArray suggestionsArray) {
        // Replaces the whole list on each update, then refreshes the rows and shows the divider,
        // even when the array is empty.
        searchBar.setLastSuggestions(toSuggestions(suggestionsArray));
        searchBar.refreshSuggestions();
        searchBar.showDivider();
    }
}
