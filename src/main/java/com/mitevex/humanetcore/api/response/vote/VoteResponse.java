package com.mitevex.humanetcore.api.response.vote;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.vote.VoteOption;

import java.util.List;

/**
 * Answer of vote.get. The converter strips the outer "response" key, so the poll's details sit
 * in a "response" object of their own inside the answer.
 */
public class VoteResponse extends BaseResponse {

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public static class Response {

        @SerializedName("options")
        private List<VoteOption> mOptions;

        /**
         * The id of the option the user chose, 0 when the user has not voted.
         */
        @SerializedName("my_vote")
        private int mMyVote;

        public List<VoteOption> getOptions() {
            return mOptions;
        }

        public int getMyVote() {
            return mMyVote;
        }
    }
}
