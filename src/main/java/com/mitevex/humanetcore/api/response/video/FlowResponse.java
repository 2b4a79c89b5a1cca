package com.mitevex.humanetcore.api.response.video;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.Video;

import java.util.ArrayList;

/**
 * One page of videos, newest first. A page shorter than Constants.LIMIT is the last one.
 */
public class FlowResponse extends BaseResponse {

    @SerializedName("flow")
    private ArrayList<Video> mFlow;

    public ArrayList<Video> getFlow() {
        return mFlow;
    }
}
