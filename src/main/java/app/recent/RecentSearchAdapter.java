/*
 * Shows recent search strings as rows, each with a title and an icon. Tapping a row reports a
 * selection to the listener, and tapping the icon reports a removal; in both cases the clicked
 * view's tag is first set to the string. The listener must be set before any click, since the
 * handlers call it without a null check.
 */
package app.recent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import res.ViewIds;
import res.LayoutIds;

public class RecentSearchAdapter extends BaseHistoryAdapter<String, RecentSearchAdapter.ItemHolder> {

    private ItemClickListener listener;

    public RecentSearchAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    public void bindItem(String item, ItemHolder holder, int position) {
        // Reads the text by position from getItems(), the same list onBindViewHolder took the item
        // from.
        holder.titleView.setText(getItems().get(position));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(LayoutIds.recents_item, parent, false);
        return new ItemHolder(view);
    }

    public void setListener(BaseHistoryAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowHeight() {
        // Feeds getTotalHeight.
        return 50;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.title);
            iconView = itemView.findViewById(ViewIds.imageView);

            InstrumentationCallbacks.setOnClickListenerCalled(itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getAdapterPosition();
                    // A row without a position in the current list, e.g. one just removed, is ignored.
                    if (itemPosition >= 0 && itemPosition < getItems().size()) {
                        // The tag carries the search string so the listener can read it from the
                        // view.
                        v.setTag(getItems().get(itemPosition));
                        RecentSearchAdapter.this.listener.onItemSelect(itemPosition, v);
                    }
                }
            });

            InstrumentationCallbacks.setOnClickListenerCalled(iconView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int itemPosition = getAdapterPosition();
                    // Same bounds check as the row click, so a stale holder never indexes past the
                    // list.
                    if (itemPosition >= 0 && itemPosition < getItems().size()) {
                        v.setTag(getItems().get(getAdapterPosition()));
                        RecentSearchAdapter.this.listener.onRemoveClick(getAdapterPosition(), v);
                    }
                }
            });
        }
    }
}
