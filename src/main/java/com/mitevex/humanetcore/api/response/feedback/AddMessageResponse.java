/*
 * Result of a message.add call: BaseResponse plus the JSON "id_list" value, read through
 * getListId().
 */
package com.mitevex.humanetcore.api.response.feedback;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;

public class AddMessageResponse extends BaseResponse {

    @SerializedName("id_list")
    private int mListId;

    public int getListId() {
        return mListId;
    }
}
