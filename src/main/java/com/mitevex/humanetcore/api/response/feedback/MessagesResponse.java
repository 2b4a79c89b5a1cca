/*
 * Adds one thread's messages to the common answer fields. Gson fills them from the "messages" key,
 * and the list stays null when that key is absent.
 */
package com.mitevex.humanetcore.api.response.feedback;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.FeedbackMessage;

import java.util.List;

/**
 * The messages of one feedback thread, oldest first.
 */
public class MessagesResponse extends BaseResponse {

    @SerializedName("messages")
    private List<FeedbackMessage> mMessages;

    public List<FeedbackMessage> getMessages() {
        return mMessages;
    }
}
