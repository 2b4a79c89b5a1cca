/*
 * Lists vote options from a cursor in one of two layouts: a plain title while the user can still
 * vote, or the title with a result bar and count once the user has voted or the vote has finished.
 * mVoted holds the id of the chosen option, and 0 means no choice yet. newView and getItemViewType
 * apply the same test, so all rows share one type at a time. The setters change only fields and do
 * not refresh the list.
 */
package com.mitevex.humanetcore.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.model.vote.VoteOption;
import com.mitevex.humanetcore.views.widgets.VoteProgressBar;

import java.util.Locale;

public class VoteOptionsAdapter extends CursorAdapter {
    private boolean mFinished;
    private int mVoted;
    private int mVotedCount;

    public VoteOptionsAdapter(Context context, Cursor c, int voted) {
        super(context, c, 0);
        mVoted = voted;
    }

    public void setVoted(int voted) {
        mVoted = voted;
    }

    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    public void setVotedCount(int votedCount) {
        mVotedCount = votedCount;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder;

        if (mVoted == 0 && !mFinished) {
            holder = new VoteViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vote_option, parent, false));
        } else {
            holder = new VotedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voted_option, parent, false));
        }

        return holder.itemView;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the test in newView, so a row recycled for binding always has the holder type
        // that bindView expects.
        return mVoted == 0 && !mFinished ? 0 : 1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the holder registered in the ViewHolder constructor, and its subclass decides
        // what setData shows.
        ViewHolder holder = (ViewHolder) view.getTag();

        VoteOption option = VoteOption.fromCursor(cursor);
        holder.setData(option);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    abstract class ViewHolder {
        View itemView;
        TextView titleView;

        private ViewHolder(View view) {
            itemView = view;
            // Registering itself as the tag lets bindView find the holder from a recycled row.
            itemView.setTag(this);
        }

        abstract void setData(VoteOption option);
    }

    /**
     * Вьюха когда ещё надо голосовать
     */
    class VoteViewHolder extends ViewHolder {
        private VoteViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
        }

        @Override
        void setData(VoteOption option) {
            titleView.setText(option.getTitle());
        }
    }

    /**
     * Вьюха когда проголосовали
     */
    class VotedViewHolder extends ViewHolder {
        VoteProgressBar progressView;
        TextView countView;

        private VotedViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            progressView = (VoteProgressBar) view.findViewById(R.id.statistic);
            countView = (TextView) view.findViewById(R.id.count);
        }

        @Override
        void setData(VoteOption option) {
            // Appends the localized "your choice" text in parentheses to the option whose id
            // equals mVoted.
            String title = option.getTitle()
                    + (mVoted == option.getId() ? " (" + itemView.getResources().getString(R.string.vote_voted_your_choice) + ")" : "");
            titleView.setText(title);

            // The result bar and count are skipped when the total is zero, so no division by zero
            // is made. For example, 3 votes out of 8 give progress 0.375 and the text "3 (38%)",
            // because 37.5 rounds up to 38.
            if (mVotedCount > 0) {
                progressView.setProgress(option.getVotes() / (float)mVotedCount);
                int intPercent = Math.round(option.getVotes() / (float) mVotedCount * 100);
                countView.setText(String.format(Locale.getDefault(),
                        "%d (%d%%)", option.getVotes(), intPercent));
            }
        }
    }
}
