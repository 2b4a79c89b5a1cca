/*
 * Holds the categories for a selector, binding each to a CategoryItemView and tracking a selected
 * position that starts at 0. Before calling setData, callers can check whether a new list matches
 * the current one. getInitialSelectionPosition picks the first row to select: a main category, a
 * category with a special non-positive id, or the middle row.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.views.widgets.items.CategoryItemView;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Category> mData;
    private int mSelected = 0;

    public CategoryListAdapter(Context context){
        mContext = context;
        mData = new ArrayList<>();
    }

    /**
     * Returns true only when both lists have the same size and equal elements in the same order,
     * as judged by Category.equals.
     */
    public boolean isNewDataIdentical(List<Category> data) {
        if(mData == null) {
            return false;
        }

        if(data.equals(mData)) {
            return true;
        }

        if(mData.size() != data.size()) {
            return false;
        }

        // Reliably check children
        boolean identical = true;
        if(data.size() == mData.size()) {
            for (int i = 0; i < mData.size(); i++) {
                if (!data.get(i).equals(mData.get(i))) {
                    identical = false;
                }
            }
        }

        return identical;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Category getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if(mData != null && mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        CategoryItemView itemView;
        // Views of another type are not reused; a foreign convertView is replaced by a fresh
        // CategoryItemView.
        if (cv == null || !(cv instanceof CategoryItemView)) {
            itemView = new CategoryItemView(mContext);
        } else {
            itemView = (CategoryItemView) cv;
        }

        itemView.setData(getItem(position));

        return itemView;
    }

    public void setData(List<Category> data) {
        mData.clear();
        // A null list leaves the adapter empty.
        if(data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position){
        mSelected = position;

        notifyDataSetChanged();
    }

    public int getSelected(){
        return mSelected;
    }

    /**
     * The first category flagged main wins at once. Otherwise ids -2, then -1, then 0 are
     * preferred, and with no non-positive ids the middle row is used, so 5 categories give
     * position 2. For ids 5, -1, 3, -2 with no main category, the result is 3.
     */
    public int getInitialSelectionPosition() {
        // record positions of categories with non-positive ids
        final SparseArray<Integer> positions = new SparseArray<>();
        final int count = getCount();

        if(mData != null) {
            for (int i = 0; i < count; i++) {
                Category category = getItem(i);
                if (category.getId() <= 0) {
                    // A later category with the same id overwrites the earlier recorded position.
                    positions.put(category.getId(), i);
                }

                if (category.isMain()) {
                    return i;
                }
            }
        }

        if(positions.size() == 0) {
            return Math.max(count / 2, 0);
        }

        // get position
        int position = positions.get(-2, -1);
        if(position != -1) {
            return position;
        }

        position = positions.get(-1, -1);
        if(position != -1) {
            return position;
        }

        return positions.get(0);
    }
}
