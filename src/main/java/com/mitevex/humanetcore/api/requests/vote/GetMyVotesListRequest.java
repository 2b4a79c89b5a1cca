/*
 * Fetches the votes the current user initiated and mirrors them into the local votes table. Each
 * row is flagged IS_MY_INITIATED = 1, and every row with that flag is deleted before the fresh
 * list is inserted.
 */
package com.mitevex.humanetcore.api.requests.vote;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.vote.VoteListsResponse;
import com.mitevex.humanetcore.api.sets.VoteApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.vote.Vote;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetMyVotesListRequest extends RetrofitSpiceRequest<VoteListsResponse,VoteApiSet> {

    public GetMyVotesListRequest(){
        super(VoteListsResponse.class, VoteApiSet.class);
    }

    @Override
    public VoteListsResponse loadDataFromNetwork() throws Exception {
        ArgsMap requestMap = new ArgsMap(true);
        Log.i("API: GetMyVotesList", requestMap.toString());
        VoteListsResponse response = getService().getMyVoteList(App.API_APP_NAME, requestMap);

        // A null response throws here. A null votes array leaves the table untouched, but an empty
        // array still deletes all the user's rows and inserts none.
        Vote[] votes = response.getVotes();
        if (votes != null) {
            ContentValues[] votesCvs = new ContentValues[votes.length];
            for (int i = 0; i < votes.length; i++) {
                Vote vote = votes[i];
                ContentValues cv = vote.toContentValues();
                // The flag is added after toContentValues, so it is set no matter what that method
                // writes.
                cv.put("IS_MY_INITIATED", 1);
                votesCvs[i] = cv;
            }
            // replace all locally stored votes initiated by the user
            App.getInstance().getContentResolver().delete(ContentDescriptor.Votes.URI, "IS_MY_INITIATED = 1", null);
            App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.Votes.URI, votesCvs);
        }
        return response;
    }
}
