// Stand-in for BaseSearchView of the search-bar library (not served here), written from its callers
// SearchBarView and SearchBarManager: a search bar with a placeholder, a text field with a hint,
// arrow, clear and search buttons, and a suggestion list under it.
package searchview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recent.BaseHistoryAdapter;
import au.com.bt.panorama.R;

public class BaseSearchView extends FrameLayout implements View.OnClickListener {
    private final TextView arrow;
    private final TextView placeholder;
    private final EditText searchEdit;
    private final TextView clear;
    private final TextView searchIcon;
    private final View divider;
    private final RecyclerView suggestionsList;
    private BaseHistoryAdapter adapter;
    private BaseHistoryAdapter.ItemClickListener suggestionsClickListener;
    private List<?> lastSuggestions = new ArrayList<>();
    private int maxSuggestionCount = 5;
    private boolean navButtonEnabled;
    private boolean searchEnabled;
    private boolean suggestionsVisible;

    /**
     * Inflates the bar here, so a subclass finds its views once this returns. Calls no method a
     * subclass may override.
     */
    public BaseSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.searchbar_view, this, true);
        arrow = findViewById(R.id.mt_arrow);
        placeholder = findViewById(R.id.mt_placeholder);
        searchEdit = findViewById(R.id.mt_editText);
        clear = findViewById(R.id.mt_clear);
        searchIcon = findViewById(R.id.mt_search);
        divider = findViewById(R.id.mt_divider);
        suggestionsList = findViewById(R.id.mt_recycler);
    }

    /** Wires the buttons and the suggestion list, and shows the bar in its idle state. */
    public void initViews() {
        arrow.setOnClickListener(this);
        clear.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        placeholder.setOnClickListener(this);
        suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows of an adapter that handles no clicks itself report to the listener kept here.
        suggestionsList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                if (suggestionsClickListener != null) {
                    row.setOnClickListener(v -> suggestionsClickListener.onItemSelect(suggestionsList.getChildAdapterPosition(v), v));
                }
            }

            @Override public void onChildViewDetachedFromWindow(View row) {}
        });
        showState();
    }

    /** Tapping the placeholder or the search button starts a search; the arrow ends it. */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mt_arrow) {
            disableSearch();
        } else if (id == R.id.mt_clear) {
            searchEdit.setText("");
        } else {
            enableSearch();
        }
    }

    private void enableSearch() {
        searchEnabled = true;
        showState();
        searchEdit.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void disableSearch() {
        searchEnabled = false;
        collapse();
        showState();
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void showState() {
        placeholder.setVisibility(searchEnabled ? GONE : VISIBLE);
        searchIcon.setVisibility(searchEnabled ? GONE : VISIBLE);
        searchEdit.setVisibility(searchEnabled ? VISIBLE : GONE);
        clear.setVisibility(searchEnabled ? VISIBLE : GONE);
        // An enabled nav button keeps the arrow shown while idle too.
        arrow.setVisibility(searchEnabled || navButtonEnabled ? VISIBLE : GONE);
    }

    public void setNavButtonEnabled(boolean enabled) {
        navButtonEnabled = enabled;
        showState();
    }

    public boolean isSuggestionsVisible() {
        return suggestionsVisible && suggestionsList.getVisibility() == VISIBLE;
    }

    private void setListHeight(int height) {
        ViewGroup.LayoutParams params = suggestionsList.getLayoutParams();
        params.height = height;
        suggestionsList.setLayoutParams(params);
    }

    private void expand() {
        suggestionsVisible = true;
        setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        divider.setVisibility(VISIBLE);
    }

    public void collapse() {
        suggestionsVisible = false;
        setListHeight(0);
        divider.setVisibility(GONE);
    }

    public void setSuggestionsClickListener(BaseHistoryAdapter.ItemClickListener listener) {
        suggestionsClickListener = listener;
    }

    public void setCustomSuggestionAdapter(BaseHistoryAdapter suggestionAdapter) {
        adapter = suggestionAdapter;
        suggestionsList.setAdapter(adapter);
        showSuggestionRows();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    /** The list last set; the rows shown are its first maxSuggestionCount entries, in order. */
    public List<?> getLastSuggestions() {
        return lastSuggestions;
    }

    public void setLastSuggestions(List<?> suggestions) {
        lastSuggestions = suggestions;
        showSuggestionRows();
    }

    public void setMaxSuggestionCount(int count) {
        maxSuggestionCount = count;
        showSuggestionRows();
    }

    @SuppressWarnings("unchecked")
    private void showSuggestionRows() {
        if (adapter != null) {
            adapter.setMaxSize(maxSuggestionCount);
            int shown = Math.max(0, Math.min(maxSuggestionCount, lastSuggestions.size()));
            adapter.setItems(new ArrayList<>(lastSuggestions.subList(0, shown)));
        }
    }

    /** Shows the list when it has rows, and collapses it when it has none. */
    public void refreshSuggestions() {
        if (adapter != null && adapter.getItemCount() > 0) {
            expand();
        } else {
            collapse();
        }
    }

    public void setHint(String hint) {
        searchEdit.setHint(hint);
    }

    public void setPlaceHolder(String text) {
        placeholder.setText(text);
    }

    public void setTextColor(int color) {
        searchEdit.setTextColor(color);
    }

    /** The placeholder, a prompt like the hint, takes the hint colour. */
    public void setTextHintColor(int color) {
        searchEdit.setHintTextColor(color);
        placeholder.setTextColor(color);
    }

    public void setClearIconTint(int color) {
        tint(clear, color);
    }

    public void setArrowIconTint(int color) {
        tint(arrow, color);
    }

    public void setSearchIconTint(int color) {
        tint(searchIcon, color);
    }

    private static void tint(TextView button, int color) {
        button.setTextColor(color);
        button.setCompoundDrawableTintList(ColorStateList.valueOf(color));
    }
}
