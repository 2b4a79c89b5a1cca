/*
 * Plain holder for one comment as it comes from JSON: the text, the author's name, id and photo
 * URL, and a created_at time kept as a long. Only text and time have setters, and Gson fills the
 * rest. Being Serializable, it can pass through Java serialization.
 */
package com.mitevex.humanetcore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {
    @SerializedName("created_at")
    private long mTime;
    @SerializedName("comment")
    private String mText;
    @SerializedName("author")
    private String mAuthor;
    @SerializedName("author_id")
    private int mAuthorId;
    @SerializedName("author_photo")
    private String mAvatarUrl;

    public int getAuthorId() {
        return mAuthorId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long mTime) {
        this.mTime = mTime;
    }
}
