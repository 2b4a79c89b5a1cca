/*
 * Binds each row of a feedback cursor to the item_feedback layout, showing the last message, its
 * creation time and a count of new messages.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.Feedback;

import java.util.Date;

public class FeedbackAdapter extends CursorAdapter {
    LayoutInflater mLayoutInflater;
    
    public FeedbackAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.item_feedback, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each bind reads a Feedback from the cursor's current row, which CursorAdapter positions
        // before calling bindView.
        Feedback feedback = Feedback.fromCursor(cursor);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(String.valueOf(feedback.getLastMessage()));

        TextView time = (TextView) view.findViewById(R.id.time);
        // The created value is treated as seconds and scaled to milliseconds. The long literal
        // keeps the product in long range; 1,500,000,000 × 1000 would overflow an int.
        time.setText(Constants.DATE_FORMAT.format(new Date(feedback.getCreated() * 1000L)));

        TextView new_count = (TextView) view.findViewById(R.id.new_count);
        // Visibility is set in both branches because row views are recycled and may still show an
        // old count.
        if(feedback.getNew() > 0) {
            new_count.setText(String.valueOf(feedback.getNew()));
            new_count.setVisibility(View.VISIBLE);
        } else {
            new_count.setVisibility(View.GONE);
        }
    }
}
