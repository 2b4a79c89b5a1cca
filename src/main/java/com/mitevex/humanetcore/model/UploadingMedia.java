/*
 * Holds an uploaded media item's media and thumb strings, read from JSON keys of those names,
 * along with a short URL, a video id and a share type that carry no JSON annotation and are set
 * through setters. No field is checked or derived.
 */
package com.mitevex.humanetcore.model;

import com.google.gson.annotations.SerializedName;

public class UploadingMedia {
    @SerializedName("media")
    private String mMedia;
    @SerializedName("thumb")
    private String mThumb;
    private String mShortUrl;
    private int mVideoId;
    public int mShareType;

    public String getMedia() {
        return mMedia;
    }

    public String getThumb() {
        return mThumb;
    }

    public void setMedia(String media) {
        mMedia = media;
    }

    public void setThumb(String thumb) {
        mThumb = thumb;
    }

    public String getShortUrl() {
        return mShortUrl;
    }

    public void setShortUrl(String url) {
        mShortUrl = url;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void setVideoId(int vid) {
        mVideoId = vid;
    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        this.mShareType = shareType;
    }
}
