/*
 * Adds the feedback threads to the common answer fields. Gson fills them from the "lists" key, and
 * the list stays null when that key is absent.
 */
package com.mitevex.humanetcore.api.response.feedback;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.Feedback;

import java.util.List;

/**
 * The user's feedback threads, newest first.
 */
public class MessageListsResponse extends BaseResponse {

    @SerializedName("lists")
    private List<Feedback> mLists;

    public List<Feedback> getLists() {
        return mLists;
    }
}
