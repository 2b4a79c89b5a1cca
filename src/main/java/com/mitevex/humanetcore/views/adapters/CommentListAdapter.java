/*
 * Shows a list of comments, each bound to a CommentView. The adapter hands its profile listener to
 * each row view it creates, so the rows report to the caller.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.model.Comment;
import com.mitevex.humanetcore.views.widgets.items.CommentView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Comment> mData;
    private OnViewProfileListener mOnViewProfileListener;

    public CommentListAdapter(Context context){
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
        CommentView itemView = (CommentView)cv;
        if (itemView == null){
            itemView = new CommentView(mContext);
            // The listener is attached only when a row view is first created, so
            // setOnViewProfileListener must be called before the list builds its rows. Recycled
            // views keep the listener they were made with.
            itemView.setOnViewProfileListener(mOnViewProfileListener);
        }

        itemView.setData(getComment(position));

        return itemView;
    }

    public Comment getComment(int position){
        return (Comment)getItem(position);
    }

    public void setData(ArrayList<Comment> data){
        mData.clear();
        // Copies the comments into the adapter's own list.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnViewProfileListener(OnViewProfileListener listener){
        mOnViewProfileListener = listener;
    }
}
