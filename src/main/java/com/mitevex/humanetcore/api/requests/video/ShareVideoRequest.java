package com.mitevex.humanetcore.api.requests.video;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Tells the server a video was shared: as a GIF or as a link, and where to ("messenger", or the
 * phone numbers it was sent to by SMS).
 */
public class ShareVideoRequest extends RetrofitSpiceRequest<BaseResponse, VideoApiSet> {

    private ArgsMap mArgs;

    public ShareVideoRequest(int videoId, boolean gif, String to) {
        super(BaseResponse.class, VideoApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("id_video", videoId);
        mArgs.put("gif", gif ? 1 : 0);
        mArgs.put("to", to);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: ShareVideo", mArgs.toString());
        return getService().shareVideo(App.API_APP_NAME, mArgs);
    }
}
