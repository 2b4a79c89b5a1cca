/*
 * Extends the base response with a coins_change integer that Gson reads from JSON.
 */
package com.mitevex.humanetcore.api.response;

import com.google.gson.annotations.SerializedName;

public class BaseCoinsResponse extends BaseResponse {

    @SerializedName("coins_change")
    int mCoinsChange;

    public int getCoinsChange() {
        return mCoinsChange;
    }
}
