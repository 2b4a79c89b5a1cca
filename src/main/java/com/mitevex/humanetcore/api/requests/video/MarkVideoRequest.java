/*
 * Sends the video id and the mark together in one call and gives back the plain answer. The mark
 * goes out as given, with no check of its value here, so any number besides 1 is passed on
 * unchanged.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Sets the user's mark on a video: 1 likes it, anything else takes the like back.
 */
public class MarkVideoRequest extends RetrofitSpiceRequest<BaseResponse, VideoApiSet> {

    private ArgsMap mArgs;

    public MarkVideoRequest(int videoId, int mark) {
        super(BaseResponse.class, VideoApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("id_video", videoId);
        mArgs.put("mark", mark);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: MarkVideo", mArgs.toString());
        return getService().markVideo(App.API_APP_NAME, mArgs);
    }
}
