package com.mitevex.humanetcore.views.widgets.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.events.OnViewProfileListener;
import com.mitevex.humanetcore.model.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * One comment row: the author's avatar and name, the text and when it was written. Tapping the
 * avatar or the name opens the author's profile through the listener.
 */
public class CommentView extends LinearLayout implements View.OnClickListener {
    private ImageView mAvatarView;
    private TextView mAuthorView;
    private TextView mTextView;
    private TextView mTimeView;
    private Comment mData;
    private OnViewProfileListener mOnViewProfileListener;

    public CommentView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.item_comment, this);

        mAvatarView = (ImageView) findViewById(R.id.author_image);
        mAuthorView = (TextView) findViewById(R.id.name);
        mTextView = (TextView) findViewById(R.id.message);
        mTimeView = (TextView) findViewById(R.id.time);

        mAvatarView.setOnClickListener(this);
        mAuthorView.setOnClickListener(this);
    }

    public void setOnViewProfileListener(OnViewProfileListener listener) {
        mOnViewProfileListener = listener;
    }

    public void setData(Comment comment) {
        mData = comment;

        mAuthorView.setText(comment.getAuthor());
        mTextView.setText(comment.getText());
        // created_at is in seconds, as for videos.
        Date time = new Date(comment.getTime() * 1000L);
        mTimeView.setText(Constants.DATE_FORMAT.format(time) + " " + Constants.TIME_FORMAT.format(time));

        // Cleared first so a recycled row never shows the previous author's avatar.
        mAvatarView.setImageDrawable(null);
        if (comment.getAvatarUrl() != null) {
            ImageLoader.getInstance().displayImage(comment.getAvatarUrl(), mAvatarView);
        }
    }

    @Override
    public void onClick(View v) {
        if (mData != null && mOnViewProfileListener != null) {
            mOnViewProfileListener.onViewProfile(mData.getAuthorId());
        }
    }
}
