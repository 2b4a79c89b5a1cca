package com.mitevex.humanetcore.api.response.video;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;

/**
 * Answer of video.add: the new video's server id and its short link.
 */
public class AddVideoResponse extends BaseResponse {

    @SerializedName("id")
    private int mVideoId;

    @SerializedName("short_url")
    private String mShortUrl;

    public int getVideoId() {
        return mVideoId;
    }

    public String getShortUrl() {
        return mShortUrl;
    }
}
