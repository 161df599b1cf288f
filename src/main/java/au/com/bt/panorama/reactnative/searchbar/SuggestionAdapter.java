/*
 * Shows suggestions in a RecyclerView with two row layouts chosen by the history flag. History
 * rows show the title with a hidden delete button and a tinted icon. Other rows show the title and
 * description. Dark mode turns the text white. A row click reports the row's adapter position to a
 * listener, and only rows built after that listener was set respond.
 */
package au.com.bt.panorama.reactnative.searchbar;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bt.panorama.R;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import app.recent.BaseHistoryAdapter;

public class SuggestionAdapter extends BaseHistoryAdapter<Suggestion, SuggestionAdapter.SuggestionViewHolder> {
    /**
     * Fixed at construction; later theme changes are not picked up.
     */
    private final boolean darkMode;
    /**
     * Read when each holder is built, so rows created before it is set never get a click handler.
     */
    private BaseHistoryAdapter.ItemClickListener suggestionsClickListener;

    public SuggestionAdapter(LayoutInflater inflater, boolean darkMode) {
        super(inflater);
        this.darkMode = darkMode;
    }

    public void setClickListener(BaseHistoryAdapter.ItemClickListener listener) {
        this.suggestionsClickListener = listener;
    }

    // View type 0 is a historical entry, 1 is a plain suggestion.
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a history row and 1 a plain row. Positions out of range or with no position
        // fall back to 0.
        if (position == RecyclerView.NO_POSITION || position >= items.size()) return 0;
        return items.get(position).isHistorical ? 0 : 1;
    }

    @Override
    public int getRowHeight() {
        return 100;
    }

    @Override
    public void bindItem(Suggestion suggestion, SuggestionAdapter.SuggestionViewHolder holder, int position) {
        holder.bind(suggestion);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionAdapter.SuggestionViewHolder holder, int position) {
        // Positions past the end of items are skipped, leaving the row's previous contents.
        if (position < items.size()) {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the history layout; any other type inflates the plain suggestion layout.
        int layoutId = viewType == 0 ? R.layout.item_last_request : R.layout.item_suggestion;
        View itemView = getInflater().inflate(layoutId, parent, false);
        return new SuggestionViewHolder(itemView, viewType);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView primaryText;
        /**
         * Set only for plain rows and null in history rows, so code that uses it checks the view
         * type first.
         */
        private  TextView secondaryText;
        private final int viewType;

        public SuggestionViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            if (viewType == 0) {
                this.primaryText = itemView.findViewById(R.id.text);
                // Invisible rather than gone, so the delete button still takes up its space in the
                // row.
                itemView.findViewById(R.id.iv_delete).setVisibility(View.INVISIBLE);
                Drawable historyIcon = ((ImageView)itemView.findViewById(R.id.imageView)).getDrawable();
                DrawableCompat.setTint(historyIcon, Color.rgb(160, 180, 193));
            } else {
                this.primaryText = itemView.findViewById(R.id.title);
                this.secondaryText = itemView.findViewById(R.id.description);
            }

            if (darkMode) {
                primaryText.setTextColor(Color.WHITE);
                if (viewType != 0) {
                    secondaryText.setTextColor(Color.WHITE);
                }
            }

            // No click handler is registered when the listener is still null.
            if(suggestionsClickListener != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(itemView, this::onItemClicked);
            }
        }

        private void onItemClicked(View v) {
            // A row without a position in the current list, e.g. just after new suggestions, is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position indexes the manager's stored suggestion list.
                suggestionsClickListener.onItemSelect(getAdapterPosition(), v);
            }
        }

        public void bind(Suggestion suggestion) {
            primaryText.setText(suggestion.title);

            // Only plain rows have a description view.
            if(viewType == 1) {
                secondaryText.setText(suggestion.description);
            }
        }
    }
}
