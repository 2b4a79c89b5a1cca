/*
 * Gson-mapped answer that carries a video's comments; getComments returns the array read from the
 * "comments" key, which stays null when the answer has no such key.
 */
package com.mitevex.humanetcore.api.response.video;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.Comment;

/**
 * The comments of one video, oldest first.
 */
public class CommentsResponse extends BaseResponse {

    @SerializedName("comments")
    private Comment[] mComments;

    public Comment[] getComments() {
        return mComments;
    }
}
