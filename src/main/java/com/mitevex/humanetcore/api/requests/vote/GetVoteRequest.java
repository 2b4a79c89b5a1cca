/*
 * Loads one vote's details and replaces that vote's stored options with the returned ones. It then
 * writes the user's choice and a total recomputed from the option counts back onto the vote row.
 */
package com.mitevex.humanetcore.api.requests.vote;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.vote.VoteResponse;
import com.mitevex.humanetcore.api.sets.VoteApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.vote.VoteOption;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class GetVoteRequest extends RetrofitSpiceRequest<VoteResponse,VoteApiSet> {

    int mVoteId;

    public GetVoteRequest(int voteId) {
        super(VoteResponse.class, VoteApiSet.class);
        mVoteId = voteId;
    }

    @Override
    public VoteResponse loadDataFromNetwork() throws Exception {
        ArgsMap requestMap = buildRequestArgs(mVoteId);
        Log.i("API: GetVote", requestMap.toString());
        VoteResponse response = getService().getVote(App.API_APP_NAME,requestMap);

        // A null response or inner response throws here and fails the request.
        VoteResponse.Response vr = response.getResponse();
        List<VoteOption> options = vr.getOptions();
        // The total is the sum of the option counts; options with 3, 5 and 2 votes give 10.
        int votes = 0;
        // With null options the stored options are kept, but the vote row below is still updated
        // with votes = 0.
        if (options != null){
            ContentValues[] cvs = new ContentValues[options.size()];
            for (int i = 0 ; i < options.size(); i++){
                VoteOption option = options.get(i);
                votes += option.getVotes();

                ContentValues cv = option.toContentValues();
                // Option rows are linked to their vote by vote_id, which the delete below and
                // SendVoteRequest filter on.
                cv.put("vote_id", mVoteId);
                cvs[i] = cv;
            }
            // Deleting first drops options the server no longer returns for this vote.
            App.getInstance().getContentResolver().delete(ContentDescriptor.VoteOptions.URI, "vote_id = "+mVoteId, null);
            App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.VoteOptions.URI, cvs);
        }

        // Only two values are put; the 5 is just an initial capacity.
        ContentValues cv = new ContentValues(5);
        cv.put("my_vote", vr.getMyVote());
        cv.put("votes", votes);

        // If no row has this _id, nothing is updated.
        App.getInstance().getContentResolver().update(ContentDescriptor.Votes.URI, cv, "_id = " + mVoteId, null);

        return response;
    }

    public static ArgsMap buildRequestArgs(int voteId) {
        ArgsMap args = new ArgsMap(true);
        args.put("id_vote", voteId);
        return args;
    }
}
