/*
 * Makes two server calls one after the other on the request's thread: first the comment post, then
 * the comment list of the same video. Only the answer of the list call is returned.
 */
package com.mitevex.humanetcore.api.requests.video;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.video.CommentsResponse;
import com.mitevex.humanetcore.api.sets.VideoApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Posts a comment on a video, then loads the video's comments, so the caller gets the list with
 * the new comment in it.
 */
public class PostVideoCommentRequest extends RetrofitSpiceRequest<CommentsResponse, VideoApiSet> {

    private int mVideoId;
    private String mText;

    public PostVideoCommentRequest(int videoId, String text) {
        super(CommentsResponse.class, VideoApiSet.class);
        mVideoId = videoId;
        mText = text;
    }

    @Override
    public CommentsResponse loadDataFromNetwork() throws Exception {
        ArgsMap args = new ArgsMap(true);
        args.put("id_video", mVideoId);
        args.put("comment", mText);
        Log.i("API: PostVideoComment", args.toString());
        // The post's answer is not read, so only an exception stops the list call from running.
        // The caller judges the outcome from the list it gets.
        getService().commentVideo(App.API_APP_NAME, args);

        // A fresh map is used for the list call, so the comment text is not sent with it.
        ArgsMap commentsArgs = new ArgsMap(true);
        commentsArgs.put("id_video", mVideoId);
        Log.i("API: GetComments", commentsArgs.toString());
        return getService().getComments(App.API_APP_NAME, commentsArgs);
    }
}
