/*
 * Result of a vote.add call: BaseResponse plus the JSON "id" value; 0 when that key is absent.
 */
package com.mitevex.humanetcore.api.response.vote;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;

public class AddVoteResponse extends BaseResponse {
    @SerializedName("id")
    int mId;

    public int getId() {
        return mId;
    }
}
