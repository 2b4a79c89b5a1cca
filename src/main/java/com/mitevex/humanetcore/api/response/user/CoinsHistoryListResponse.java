package com.mitevex.humanetcore.api.response.user;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.Balance;

import java.util.List;

/**
 * One page of the coin history, newest first, with the balance the user has now.
 */
public class CoinsHistoryListResponse extends BaseResponse {

    @SerializedName("balance")
    private float mBalance;

    @SerializedName("history")
    private List<Balance> mHistory;

    public float getBalance() {
        return mBalance;
    }

    public List<Balance> getHistory() {
        return mHistory;
    }
}
