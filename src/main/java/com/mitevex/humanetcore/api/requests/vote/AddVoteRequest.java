/*
 * Creates a vote on the server and, when the server reports success, inserts a matching row into
 * the local votes table through the content resolver so the new vote shows without a refetch. The
 * request body comes from the static buildRequestArgs, and loadDataFromNetwork runs the call and
 * then the insert.
 */
package com.mitevex.humanetcore.api.requests.vote;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.AppUser;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.vote.AddVoteResponse;
import com.mitevex.humanetcore.api.sets.VoteApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.fragments.vote.VoteTabFragment;
import com.mitevex.humanetcore.model.enums.Language;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddVoteRequest extends RetrofitSpiceRequest<BaseResponse,VoteApiSet> {

    /**
     * Sent to the server as the title and stored locally as both description and title.
     */
    String mDescription;
    /**
     * Option texts go to the server only; none of them are written locally here.
     */
    String[] mOptions;

    public AddVoteRequest(String description, String[] options){
        super(BaseResponse.class, VoteApiSet.class);
        mDescription = description;
        mOptions = options;
    }

    @Override
    public AddVoteResponse loadDataFromNetwork() throws Exception {
        ArgsMap requestMap = buildRequestArgs(mDescription, mOptions);
        Log.i("API: AddVote", requestMap.toString());
        AddVoteResponse response = getService().addVote(App.API_APP_NAME, requestMap);
        // A null or failed response skips the local insert and is still returned to the caller.
        if (response != null && response.isSuccess()) {
            int voteId = response.getId();
            // A language outside the three cases below adds no description or title columns.
            Language language = AppUser.getInstance().get().getLanguage();
            ContentValues cv = new ContentValues();
            // The server-assigned id becomes the local _id.
            cv.put("_id", voteId);
            cv.put("type", -1);
            cv.put("status", VoteTabFragment.CREATED);
            // This flag marks the row as the user's own, which is the set GetMyVotesListRequest
            // deletes and replaces.
            cv.put("IS_MY_INITIATED", 1);
            // the new vote is stored only in the user's language columns
            switch (language) {
                case RUS:
                    cv.put("descr_rus", mDescription);
                    cv.put("title_rus", mDescription);
                    break;
                case ENG:
                    cv.put("descr_eng", mDescription);
                    cv.put("title_eng", mDescription);
                    break;
                case ESP:
                    cv.put("descr_esp", mDescription);
                    cv.put("title_esp", mDescription);
                    break;
            }
            App.getInstance().getContentResolver().insert(ContentDescriptor.Votes.URI, cv);
        }
        return response;
    }

    /**
     * The lang parameter uses the system language, which can differ from the user's language that
     * chooses the local columns above.
     */
    public static ArgsMap buildRequestArgs(String description, String[] options) {
        ArgsMap args = new ArgsMap();
        args.put("options", options);
        args.put("title", description);
        args.put("lang", Language.getSystem().getRequestParam());
        return args;
    }
}
