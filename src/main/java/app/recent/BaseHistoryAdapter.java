/*
 * Base for recent-item lists in a RecyclerView, newest first and capped at maxSize entries.
 * addRecentItem inserts or moves an item to the front and trims the tail. Subclasses bind rows and
 * give a row height, which getTotalHeight uses to size the list.
 */
package app.recent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHistoryAdapter<S, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> implements Filterable {

    protected List<S> items;
    protected List<S> filteredItems;
    protected int maxSize;
    private final LayoutInflater inflater;

    public BaseHistoryAdapter(LayoutInflater layoutInflater){
        items = new ArrayList<>();
        // Default cap of five; zero or less makes addRecentItem ignore new items.
        maxSize = 5;
        inflater = layoutInflater;
    }

    public List<S> getItems() {
        return items;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setItems(List<S> items) {
        // The caller's list is kept rather than copied, and addRecentItem and removeItem modify
        // it, so it must support add and remove.
        this.items = items;
        this.filteredItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        final S item = items.get(position);
        bindItem(item, holder, position);
    }

    public void addRecentItem(S item) {
        if (maxSize <= 0) {
            return;
        }
        if (item == null) {
            return;
        }
        // Matching uses equals. With maxSize 3 and items [c, b, a], adding d drops a, giving [d,
        // c, b]; adding b then gives [b, d, c].
        if (!items.contains(item)) {
            // A loop rather than one removal, so a lowered maxSize trims several old entries at
            // once.
            while (items.size() >= maxSize) {
                items.remove(items.size() - 1);
            }

            items.add(0, item);

        } else {

            items.remove(item);
            items.add(0, item);
        }
        filteredItems = items;

        notifyDataSetChanged();
    }

    protected LayoutInflater getInflater() {
        return this.inflater;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public interface ItemClickListener {
        void onItemSelect(int position, View widget);

        void onRemoveClick(int position, View widget);
    }

    public abstract void bindItem(S item, V holder, int position);

    public int getTotalHeight() {
        // E.g. 4 items with a row height of 50 give 200.
        return getItemCount() * getRowHeight();
    }

    public abstract int getRowHeight();

    public void removeItem(int position, S item) {
        if (null == item) {
            return;
        }
        if (items.contains(item)) {
            // Announced before the list changes, so position must be the item's current index;
            // remove drops the first equal entry.
            notifyItemRemoved(position);
            items.remove(item);
            filteredItems = items;
        }
    }
}
