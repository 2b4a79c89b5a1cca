package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.vote.Vote;

/**
 * Rows of the votes table: the poll title and, for the user's own polls, its moderation status.
 */
public class VoteListAdapter extends CursorAdapter {
    LayoutInflater mLayoutInflater;
    private boolean mMyVotes;

    public VoteListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * True shows the status line on every row. Set it before the cursor arrives.
     */
    public void setMyVotes(boolean myVotes) {
        mMyVotes = myVotes;
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.item_vote, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Vote vote = Vote.fromCursor(cursor);

        ((TextView) view.findViewById(R.id.title)).setText(vote.getTitle());

        TextView status = (TextView) view.findViewById(R.id.status);
        if (mMyVotes) {
            // 3 is waiting, 4 is declined, anything else is approved.
            status.setText(Vote.getVoteStatus(vote.getStatus()));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }
    }
}
