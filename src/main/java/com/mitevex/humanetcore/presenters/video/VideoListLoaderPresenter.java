/*
 * Loads pages of a video feed and hands each page to a list view. The setters supply the manager,
 * view, ids and extra params; loadPage builds a flow request from them, and the inner listener
 * appends the returned videos to the view and records whether the page was short enough to be the
 * last.
 */
package com.mitevex.humanetcore.presenters.video;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.GetFlowRequest;
import com.mitevex.humanetcore.api.response.video.FlowResponse;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.views.IVideoListView;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;

public class VideoListLoaderPresenter {
    private SpiceManager mSpiceManager;
    private IVideoListView mVideoListView;
    private boolean mIsLastPage = false;
    private VideoType mVideoType;
    private int mReplayId;
    private int mPetId;
    private int mUserId;
    private HashMap<String, Object> mFlowRequestParams;

    public VideoListLoaderPresenter() {
    }

    public void setSpiceManager(SpiceManager spiceManager) {
        this.mSpiceManager = spiceManager;
        // Cancels any pending String[] request stored under the key VideoPreloadRequest on the
        // newly set manager.
        spiceManager.cancel(String[].class, "VideoPreloadRequest");
    }

    public void setVideoListView(IVideoListView videoListView) {
        mVideoListView = videoListView;
    }

    public void setVideoType(VideoType videoType) {
        this.mVideoType = videoType;
    }

    public void setReplayId(int replayId) {
        this.mReplayId = replayId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public void setPetId(int petId) {
        this.mPetId = petId;
    }

    public void setFlowRequestParams(HashMap<String, Object> flowRequestParams) {
        this.mFlowRequestParams = flowRequestParams;
    }

    public void loadPage() {
        // Continues after the last video the view already shows; the view must be set before this
        // is called.
        loadPage(mVideoListView.getLastVideoId());
    }

    public void loadPage(long videoId) {
        GetFlowRequest request = new GetFlowRequest(mFlowRequestParams);
        // The flag passed with the screen id is true only when paging after an existing video, not
        // for a first page with an id of 0 or less.
        request.saveData(mVideoListView.getScreenId(), videoId > 0);
        request.setLast(videoId);
        request.setReplyId(mReplayId);
        request.setUserId(mUserId);
        request.setPetId(mPetId);
        mSpiceManager.execute(request, new GetFlowRequestListener());
    }

    /**
     * Being an inner class, it writes this presenter's mIsLastPage and reads the view current at
     * delivery time.
     */
    private class GetFlowRequestListener extends SimpleRequestListener<FlowResponse> {

        @Override
        public void onRequestSuccess(final FlowResponse flowResponse) {
            // A null flow counts as zero videos; a page shorter than Constants.LIMIT, including an
            // empty one, marks the end of the feed.
            int videosCount = flowResponse.getFlow() == null ? 0 : flowResponse.getFlow().size();
            mIsLastPage = videosCount < Constants.LIMIT;
            if (flowResponse.getFlow() != null) {
                if (mVideoListView != null) {
                    mVideoListView.addVideos(flowResponse.getFlow());
                }
            }
        }
    }
}
