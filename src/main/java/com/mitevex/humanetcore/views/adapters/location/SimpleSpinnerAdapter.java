/*
 * Spinner adapter over location models that shows each item's title in a TextView and can grey out
 * position 0 as a hint. It keeps the list it was given rather than a copy, so set, add and clear
 * change the caller's list and then call notifyDataSetChanged so the spinner redraws. The hint
 * flag and colours are plain fields read on each bind, so a change takes effect on the next
 * redraw.
 */
package com.mitevex.humanetcore.views.adapters.location;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.ILocationModel;

import java.util.Collection;
import java.util.List;

public final class SimpleSpinnerAdapter<T extends ILocationModel> extends BaseAdapter {

    private List<T> mList;

    private int mHintItemColor;
    private int mItemColor;
    private int mDropdownItemColor;

    private boolean mHasHitItem;


    /**
     * Default colours are light_gray for the hint and infoTextColor for the closed item, both from
     * app resources, and black for dropdown rows; only the first two have setters.
     */
    public SimpleSpinnerAdapter(List<T> list) {
        mList = list;
        mHintItemColor = App.getInstance().getResources().getColor(R.color.light_gray);
        mItemColor = App.getInstance().getResources().getColor(R.color.infoTextColor);
        mDropdownItemColor = Color.BLACK;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView spinnerView = null;

        // A recycled view is reused as is, and both layouts must have a TextView as their root or
        // the casts fail.
        if (convertView != null) {
            spinnerView = (TextView) convertView;
        } else {
            spinnerView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item, parent, false);
        }

        spinnerView.setText(getItem(position).getTitle());
        // With the hint flag on, position 0 takes the hint colour in both the closed and the
        // dropdown view; every other position uses mItemColor here and black in the dropdown list.
        if (mHasHitItem && position == 0) {
            spinnerView.setTextColor(mHintItemColor);
        } else {
            spinnerView.setTextColor(mItemColor);
        }
        return spinnerView;
    }


    public void setHintItemColor(int color) {
        this.mHintItemColor = color;
    }

    public void setHasHitItem(boolean hasHitItem) {
        this.mHasHitItem = hasHitItem;
    }

    public void setItemColor(int color) {
        this.mItemColor = color;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView spinnerView = null;
        if (convertView != null) {
            spinnerView = (TextView) convertView;
        } else {
            spinnerView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
        }

        if (mHasHitItem && position == 0) {
            spinnerView.setTextColor(mHintItemColor);
        } else {
            spinnerView.setTextColor(mDropdownItemColor);
        }

        spinnerView.setText(getItem(position).getTitle());

        return spinnerView;
    }


    public void set(Collection<T> list) {
        // Replaces all contents with a single notify by clearing and then adding the new
        // collection, e.g. 3 old cities and 5 new ones give a count of 5.
        if (mList.size() > 0) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public void add(Collection<T> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Notifies only when something was removed, so clearing an empty adapter does not trigger
        // a redraw.
        if (mList != null && mList.size() > 0) {
            mList.clear();
            notifyDataSetChanged();
        }
    }
}
