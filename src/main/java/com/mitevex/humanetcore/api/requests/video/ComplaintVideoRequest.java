/*
 * Sends only the video id, set in the constructor, to the complaint call. The result is the plain
 * BaseResponse, so the success flag, status and error texts are all a caller gets back.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Reports a video to the moderators.
 */
public class ComplaintVideoRequest extends RetrofitSpiceRequest<BaseResponse, VideoApiSet> {

    private ArgsMap mArgs;

    public ComplaintVideoRequest(int videoId) {
        super(BaseResponse.class, VideoApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("id_video", videoId);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: ComplaintVideo", mArgs.toString());
        return getService().complaintVideo(App.API_APP_NAME, mArgs);
    }
}
