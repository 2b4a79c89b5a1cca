/*
 * Shows videos from a cursor. Each row is a VideoItemView set up once at creation with the current
 * user id, video type, category and choose listener. On each bind it is given a Video read from
 * the cursor together with the parent video.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.widgets.items.VideoItemView;

public class VideoListAdapter extends CursorAdapter {
    private Context mContext;
    private int mCurrentUserId;

    private Category mCategory;
    private VideoType mVideoType;
    private Video mVideoParent;
    private VideoItemView.OnVideoChooseListener mOnVideoChooseListener;

    public VideoListAdapter(Context context, Cursor c, int currentUserId, VideoType videoType,
                            Category category, Video videoParent) {
        // The true flag is CursorAdapter's auto-requery option, so the list refreshes when the
        // cursor's content changes.
        super(context, c, true);
        mContext = context;
        mCurrentUserId = currentUserId;
        mVideoType = videoType;
        mCategory = category;
        mVideoParent = videoParent;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        VideoItemView itemView = new VideoItemView(mContext, mCurrentUserId, mVideoType, mCategory);
        // The listener is copied into each row when the row is created, so
        // setOnVideoChooseListener must be called before rows are built; rows already built keep
        // the listener they had.
        itemView.setOnVideoChooseListener(mOnVideoChooseListener);
        return itemView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VideoItemView itemView = (VideoItemView) view;
        Video video = Video.fromCursor(cursor);
        itemView.setData(video, mVideoParent);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position rather than a cursor id.
        return position;
    }

    public void setOnVideoChooseListener(VideoItemView.OnVideoChooseListener onVideoChooseListener) {
        this.mOnVideoChooseListener = onVideoChooseListener;
    }
}
