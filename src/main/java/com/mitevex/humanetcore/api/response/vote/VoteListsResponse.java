package com.mitevex.humanetcore.api.response.vote;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.vote.Vote;

/**
 * The polls of one list (vote.getList) or the user's own polls (vote.my).
 */
public class VoteListsResponse extends BaseResponse {

    @SerializedName("votes")
    private Vote[] mVotes;

    public Vote[] getVotes() {
        return mVotes;
    }
}
