/*
 * Shows a feedback conversation from a cursor, using one layout for replies and another for the
 * user's own messages. getItemViewType and getViewTypeCount tell the list there are two kinds of
 * row, so recycled views always have the layout bindView expects. newView picks the layout, and
 * bindView fills in the text, avatar and time.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.FeedbackMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FeedbackMessagesAdapter extends CursorAdapter {
    LayoutInflater mLayoutInflater;

    public FeedbackMessagesAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FeedbackMessage message = FeedbackMessage.fromCursor(cursor);
        if(message.isReply()) {
            return mLayoutInflater.inflate(R.layout.item_feedback_admin_message, parent, false);
        } else {
            return mLayoutInflater.inflate(R.layout.item_feedback_my_message, parent, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // This moves the shared cursor; CursorAdapter moves it back to the requested row before
        // newView or bindView run.
        cursor.moveToPosition(position);
        FeedbackMessage feedbackMessage = FeedbackMessage.fromCursor(cursor);
        // Returns 1 for replies and 0 for the user's own messages, matching the two types declared
        // below.
        return feedbackMessage.isReply()?1:0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FeedbackMessage feedbackMessage = FeedbackMessage.fromCursor(cursor);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(feedbackMessage.getMessage());

        ImageView author_image = (ImageView) view.findViewById(R.id.author_image);
        if(feedbackMessage.isReply()) {
            // Replies show the app icon; the user's own messages load the current AppUser's small
            // avatar through the image loader.
            author_image.setImageResource(R.mipmap.ic_launcher);
        } else {
            ImageLoader.getInstance()
                    .displayImage(AppUser.getInstance().get().getAvatarSmall(), author_image);
        }

        TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(Constants.TIME_FORMAT.format(feedbackMessage.getTime()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
