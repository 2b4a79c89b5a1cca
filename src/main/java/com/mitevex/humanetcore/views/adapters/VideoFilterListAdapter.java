/*
 * Lists video filters, and each one is shown by a VideoFilterItemView that receives the shared
 * image path together with its IFilter.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.views.widgets.items.VideoFilterItemView;

import java.util.ArrayList;

public class VideoFilterListAdapter extends BaseAdapter {
    private Context mContext;
    private String mImagePath;

    private ArrayList<IFilter> mData;


    public VideoFilterListAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getCount() {
        // Reads the list directly, so setData must supply one before the adapter is asked for its
        // count.
        return mData.size();
    }

    @Override
    public IFilter getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setImagePath(String path) {
        // Does not refresh the list; the new path reaches a row only when getView runs for it
        // again.
        this.mImagePath = path;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only given new data.
        VideoFilterItemView itemView = (VideoFilterItemView) convertView;
        if (itemView == null) {
            itemView = new VideoFilterItemView(mContext);
        }
        IFilter filter = getItem(position);
        itemView.setData(mImagePath, filter);
        return itemView;
    }


    public void setData(ArrayList<IFilter> data) {
        this.mData = data;
        notifyDataSetChanged();
    }
}
