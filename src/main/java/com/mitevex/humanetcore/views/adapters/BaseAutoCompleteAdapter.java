/*
 * Supplies autocomplete suggestions for location items. It keeps the full item set plus a filtered
 * subset, and the subset is what the list actually shows. set loads both lists. The Filter builds
 * a new subset of items whose titles start with the typed text, and publishResults swaps it in and
 * redraws. Subclasses only fix the item type, since row layout and title binding are done here.
 */
package com.mitevex.humanetcore.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.ILocationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class BaseAutoCompleteAdapter<T extends ILocationModel> extends BaseAdapter implements Filterable {
    /**
     * Source for every filter pass; it is never shown directly.
     */
    private List<T> mAllItems;
    /**
     * What getCount, getItem and getView read; it is replaced by each published filter result.
     */
    private List<T> mFilteredItems;

    public BaseAutoCompleteAdapter(){
        super();
        mAllItems = new ArrayList<>();
        mFilteredItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mFilteredItems.size();
    }

    @Override
    public T getItem(int position) {
        return mFilteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id rather than its position.
        return mFilteredItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        if(convertView != null){
            itemView = (TextView) convertView;
        } else {
            itemView = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_autocomplete, parent, false);
        }
        // bind view
        T item = getItem(position);
        itemView.setText(item.getTitle());

        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // With no constraint the result stays empty with count 0, which publishResults
                // treats as showing every item.
                if (constraint == null) {
                    return result;
                }
                // Both the query and the titles are lowercased in the default locale, so matching
                // is a case-insensitive prefix test: typing "new" matches "New York" but not
                // "Renew".
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                List<T> data = new ArrayList<>();
                for(int i = 0; i < mAllItems.size(); i++) {
                    T item = mAllItems.get(i);
                    if(item.getTitle().toLowerCase(Locale.getDefault()).startsWith(query)) {
                        data.add(item);
                    }
                }

                result.values = data;
                result.count = data.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A query with no matches also falls back to the full list instead of showing
                // nothing.
                if (results.count > 0) {
                    mFilteredItems = (List<T>) results.values;
                } else {
                    mFilteredItems.clear();
                    mFilteredItems.addAll(mAllItems);
                }
                notifyDataSetChanged();
            }
        };
    }

    public void clear(){
        // Only the source list is emptied; the currently shown items stay until the next filter
        // pass or set call.
        if(mAllItems != null && mAllItems.size() > 0){
            mAllItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Set current data for adapter.
     * This will reset all previous cached values
     * @param data items to show
     */
    public void set(Collection<T> data){
        mAllItems.clear();
        mFilteredItems.clear();
        mAllItems.addAll(data);
        mFilteredItems.addAll(data);
        notifyDataSetChanged();
    }
}
