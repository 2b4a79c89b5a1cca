/*
 * Fetches the comment list for one video through the Retrofit video service. The constructor
 * stores the video id under "id_video", and loadDataFromNetwork passes that map, together with the
 * app name, to getComments.
 */
package com.mitevex.humanetcore.api.requests.video;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.video.CommentsResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetCommentsRequest extends RetrofitSpiceRequest<CommentsResponse, VideoApiSet> {

    private ArgsMap mArgsMap;

    public GetCommentsRequest(int videoId) {
        super(CommentsResponse.class, VideoApiSet.class);
        mArgsMap = new ArgsMap(true);
        mArgsMap.put("id_video", videoId);
    }

    @Override
    public CommentsResponse loadDataFromNetwork() throws Exception {
        return getService().getComments(App.API_APP_NAME,
                mArgsMap);
    }
}
