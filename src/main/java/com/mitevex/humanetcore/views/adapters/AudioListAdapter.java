/*
 * Backs a list of audio tracks. It keeps its own copy of the tracks, binds each row to an
 * AudioItemView, and records one selected position that callers toggle and read back. Every data
 * or selection change calls notifyDataSetChanged so the list redraws.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitevex.audio.AudioTrack;
import com.mitevex.humanetcore.views.widgets.items.AudioItemView;

import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AudioTrack> mData;
    /**
     * -1 means no row is selected.
     */
    private int mSelected = -1;
    private Bitmap mAudioImage;

    public AudioListAdapter(Context context){
        mContext = context;
        mData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {

        AudioItemView itemView = (AudioItemView) cv;
        if(itemView == null) {
            itemView = new AudioItemView(mContext);
        }

        itemView.setData(getAudioTrack(position));

        return itemView;
    }

    public AudioTrack getAudioTrack(int position) {
        return (AudioTrack) getItem(position);
    }

    public void setData(ArrayList<AudioTrack> data) {
        mData.clear();
        // Copies the tracks into the adapter's own list, so later changes to the caller's list are
        // not seen here.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelected(int position){
        // Selecting the row that is already selected clears the selection, so calling
        // setSelected(2) twice leaves -1.
        if (mSelected == position){
            mSelected = -1;
        }else {
            mSelected = position;
        }
        notifyDataSetChanged();
    }

    public int getSelected(){
        return mSelected;
    }
}
