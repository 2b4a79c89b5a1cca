/*
 * Reads the current counts through the content resolver, adds one to each, and writes them back.
 * The vote row is updated first (my_vote, voted, votes), then the option row matched by both
 * vote_id and id.
 */
package com.mitevex.humanetcore.api.requests.vote;

import android.content.ContentValues;
import android.database.Cursor;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.VoteApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Sends the user's choice, then, once the server accepts it, bumps the local vote total and the
 * chosen option's count without refetching.
 */
public class SendVoteRequest extends RetrofitSpiceRequest<BaseResponse,VoteApiSet> {

    int mVoteId;
    int mOptionId;

    public SendVoteRequest(int voteId, int optionId) {
        super(BaseResponse.class, VoteApiSet.class);
        mVoteId = voteId;
        mOptionId = optionId;
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        // Both ids are sent alongside whatever ArgsMap(true) provides.
        ArgsMap requestMap = new ArgsMap(true);
        requestMap.put("id_vote", mVoteId);
        requestMap.put("id_option",mOptionId);
        // If sendVote throws or the server refuses the vote, no local update happens.
        BaseResponse response = getService().sendVote(App.API_APP_NAME, requestMap);
        if (response == null || !response.isSuccess()) {
            return response;
        }

        int votes = 0;
        // If the cursor is null or has no row, votes stays 0 and the total written becomes 1.
        Cursor voteCursor = App.getInstance().getContentResolver()
                .query(ContentDescriptor.Votes.URI, new String[]{"votes"}, "_id = " + mVoteId, null, null);
        try {
            if (voteCursor != null && voteCursor.moveToFirst()) {
                votes = voteCursor.getInt(0);
            }
        } finally {
            if (voteCursor != null && !voteCursor.isClosed()) {
                voteCursor.close();
            }
        }

        ContentValues cv = new ContentValues(3);
        cv.put("my_vote", mOptionId);
        cv.put("voted", 1);
        // For example, a stored total of 10 becomes 11.
        cv.put("votes", votes + 1);
        App.getInstance().getContentResolver().update(ContentDescriptor.Votes.URI, cv, "_id = " + mVoteId, null);

        // The reset stops a missing option row from starting at the vote total.
        votes = 0;
        // The option is matched on both its id and its vote, so an option id under another vote is
        // not touched.
        Cursor optionCursor = App.getInstance().getContentResolver()
                .query(ContentDescriptor.VoteOptions.URI, new String[]{"votes"},
                        "vote_id = " + mVoteId + " AND id = " + mOptionId, null, null);
        try {
            if (optionCursor != null && optionCursor.moveToFirst()) {
                votes = optionCursor.getInt(0);
            }
        } finally {
            if (optionCursor != null && !optionCursor.isClosed()) {
                optionCursor.close();
            }
        }

        // The same ContentValues is reused; clearing it removes my_vote and voted so that only
        // votes is written to the option row.
        cv.clear();
        cv.put("votes", votes + 1);
        App.getInstance().getContentResolver()
                .update(ContentDescriptor.VoteOptions.URI, cv, "vote_id = " + mVoteId + " AND id = " + mOptionId,null);

        return response;
    }
}
