/*
 * Plays a list of videos one after another inside a circular surface, always from files in the
 * local video cache. onCreate takes either a paged flow (list, start index, category params, reply
 * id) or a single video from the intent; onResume starts play once the surface exists. play looks
 * up the cached file for the current index, starts a MediaPlayer on it or asks the cacher to
 * download it, and publishCachingComplete retries play when a download finishes. Completion or
 * error advances mCurrentPosition and calls nextStep, which plays the next video in flow mode or
 * finishes in single mode. Each start prefetches the next video, requests another page near the
 * list's end, and schedules volume and overlay fades.
 */
package com.mitevex.humanetcore.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.mitevex.humanetcore.Constants;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.model.Category;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.presenters.video.VideoCacherPresenter;
import com.mitevex.humanetcore.presenters.video.VideoListLoaderPresenter;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.views.IVideoCacheView;
import com.mitevex.humanetcore.views.IVideoListView;
import com.mitevex.humanetcore.views.behaviour.SimpleSurfaceHolderCallback;
import com.mitevex.humanetcore.views.widgets.CircleView;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;
import com.mitevex.humanetcore.views.widgets.YellowProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as the view of both presenters: the cacher reports download progress and completion to
 * it, and the list loader reads the screen id and last video id from it and hands back new pages
 * through addVideos.
 */
public abstract class PlayFlowActivity extends BaseActivity implements View.OnClickListener, IVideoListView, IVideoCacheView {
    private VideoSurfaceView mSurfaceView;
    private ImageView mVideoPreview;
    private YellowProgressBar mProgressBar;

    private MediaPlayer mPlayer;

    private ArrayList<Video> mVideos;

    /**
     * nurslingId, agentId and agentName are stored under "nursling_id", "userId" and "title"; this
     * activity reads only action, category, reply_id, videoList, currentVideo and type.
     */
    public static void startNewInstance(Context context, Category category, int startChosenVideo, int replyId,
                                        int nurslingId, int agentId, String agentName, ArrayList<Video> videos, long type) {
        Intent intent = new Intent(context, NavigationManager.getPlayFlowActivityClass());
        intent.putExtra("videoList", videos);
        intent.putExtra("category", category);
        intent.putExtra("reply_id", replyId);
        intent.putExtra("nursling_id", nurslingId);
        intent.putExtra("userId", agentId);
        intent.putExtra("title", agentName);
        intent.putExtra("action", Constants.ACTION.PLAY_FLOW);
        intent.putExtra("currentVideo", startChosenVideo);
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

    public static void startNewInstance(Context context, Video video) {
        Intent intent = new Intent(context, NavigationManager.getPlayFlowActivityClass());
        // A single Video goes under the same "videoList" key as the list form; onCreate tells the
        // two apart only by the action and casts to match.
        intent.putExtra("videoList", video);
        intent.putExtra("action", Constants.ACTION.PLAY_FLOW_SINGLE_VIDEO);

        context.startActivity(intent);
    }

    private VideoCacherPresenter mVideoCacherPresenter;
    private VideoListLoaderPresenter mVideoListLoaderPresenter;

    private boolean mIsPlaying;

    private int mCurrentPosition = 0;
    /**
     * Starts equal to mCurrentPosition and is incremented by loadNextData after each start, so it
     * stays one ahead and names the video being prefetched, e.g. playing index 3 caches index 4.
     */
    private int mCachedPosition;

    /**
     * Set by addVideos once a page comes back short; after that no further pages are requested.
     */
    private boolean mIsLastPage;

    /**
     * Decides in nextStep whether playback continues to the next video or the activity finishes.
     */
    private int mCurrentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_flow);

        mVideoCacherPresenter = new VideoCacherPresenter();
        mVideoCacherPresenter.setVideoCacheView(this);

        mVideoListLoaderPresenter = new VideoListLoaderPresenter();
        mVideoListLoaderPresenter.setVideoListView(this);

        CircleView circleView = (CircleView) findViewById(R.id.video_view);
        mSurfaceView = circleView.getSurfaceView();
        mVideoPreview = circleView.getPreviewView();
        mProgressBar = circleView.getProgressBar();

        // The overlay covers the video with the screen background; it is shown at each start and
        // its alpha follows the fade steps, while a tap on it leaves the screen like a tap on the
        // surface.
        mFadingView = new View(this);
        mFadingView.setVisibility(View.INVISIBLE);
        mFadingView.setBackgroundColor(getResources().getColor(R.color.screen_background));
        circleView.insertView(mFadingView);

        mCurrentAction = getIntent().getIntExtra("action", 0);
        if (mCurrentAction == Constants.ACTION.PLAY_FLOW) {
            Category category = (Category) getIntent().getSerializableExtra("category");
            if (category != null)
                mVideoListLoaderPresenter.setFlowRequestParams(category.getParams());
            mVideoListLoaderPresenter.setReplayId(getIntent().getIntExtra("reply_id", 0));

            mVideos = (ArrayList<Video>) getIntent().getSerializableExtra("videoList");
            // Both indexes start at the chosen video so caching begins from there rather than from
            // the top of the list.
            mCurrentPosition = mCachedPosition = getIntent().getIntExtra("currentVideo", 0);
        } else {
            // The single-video path gets a one-item list, keeps index 0 and never configures the
            // list loader.
            Video video = (Video) getIntent().getSerializableExtra("videoList");
            mVideos = new ArrayList<>(1);
            mVideos.add(video);

        }


        mFadingView.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
    }

    /**
     * Called after mCurrentPosition has already been advanced, so play in flow mode picks up the
     * next video.
     */
    public void nextStep() {
        if (mCurrentAction == Constants.ACTION.PLAY_FLOW)
            play();
        else
            finish();
    }

    /**
     * Requests another page when the current index is within the last two of the list, e.g. with
     * 10 videos at index 8 or 9, until a short page has arrived. It then advances mCachedPosition
     * and hands that video to the cacher so it is on disk when playback reaches it.
     */
    private void loadNextData() {
        if (!mIsLastPage) {
            if (mCurrentPosition >= mVideos.size() - 2 && mCurrentAction == Constants.ACTION.PLAY_FLOW)
                loadNextPage();
        }

        mCachedPosition++;

        if (mCachedPosition < mVideos.size() - 1) {
            mVideoCacherPresenter.runCacher(mVideos.get(mCachedPosition).getUrl());
        }
    }

    /**
     * Returns true only when a player actually started; a missing file, a failed start or an
     * unusable surface all return false.
     */
    private boolean play() {
        if (mSurfaceView.isCreated() && mSurfaceView.getHolder().getSurface().isValid()) {
            // Every video in the list has been played, so the screen is left instead of indexing
            // past the end.
            if (mCurrentPosition >= mVideos.size()) {
                onBackPressed();
                mIsPlaying = false;
                return false;
            }
            // Cache files are keyed by the URL's last name segment alone, so two URLs with the
            // same file name share one cache file.
            String videoName = FilenameUtils.getName(mVideos.get(mCurrentPosition).getUrl());

            File file = new File(FilePathHelper.getVideoCacheDirectory(), videoName);
            // A missing file is downloaded, and publishCachingComplete calls play once the download
            // succeeds. A file the player cannot prepare is skipped, as a playback error is.
            if (file.exists())
                if (startPlaying(file)) {
                    mIsPlaying = true;

                } else {
                    // Each file that fails to start advances the index and recurses through
                    // nextStep, so failures are skipped one by one until a video starts or the
                    // list ends.
                    mIsPlaying = false;
                    mCurrentPosition++;
                    nextStep();
                }
            else {
                reloadVideo();
                mIsPlaying = false;
            }

            return mIsPlaying;
        }
        // Reached when the surface is not created or not valid; onResume's surfaceCreated callback
        // is what retries in that case.
        mIsPlaying = false;
        Log.e("PLAY FLOW", "surface isn't alive");
        return false;
    }

    /**
     * Shows the thumbnail and progress bar over the circle while the download runs, and hides the
     * overlay so the preview stays visible.
     */
    private void reloadVideo() {
        Video video = mVideos.get(mCurrentPosition);
        ImageLoader.getInstance().displayImage(video.getThumbUrl(), mVideoPreview);
        mProgressBar.setVisibility(View.VISIBLE);
        mVideoPreview.setVisibility(View.VISIBLE);
        mVideoCacherPresenter.runCacher(video.getUrl());
        mFadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes any previous player first so only one MediaPlayer and one set of fade steps exist at
     * a time. prepare is synchronous, so the duration is known when createFadingAnimation runs.
     */
    private boolean startPlaying(File file) {
        closePlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurfaceView.getHolder().getSurface());
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advancing before nextStep makes the completion chain through the whole list with
                // no other trigger.
                mCurrentPosition++;
                mIsPlaying = false;
                closePlayer();
                nextStep();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("PLAY FLOW", "error " + what + ", extra:" + extra);
                mIsPlaying = false;
                closePlayer();
                mCurrentPosition++;
                nextStep();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and advance the index a second time.
                return true;
            }
        });

        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
            // The overlay starts fully opaque over the video, and the fade-in steps lower its
            // alpha as they raise the volume.
            mFadingView.setVisibility(View.VISIBLE);
            createFadingAnimation();
            mVideoPreview.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

            // Paging and prefetching run only after the current video has started.
            loadNextData();
            return true;
        } catch (Exception e) {
            Log.e("PLAY FLOW", "exception " + e.toString());
            Log.e("PLAY FLOW", "exception " + file.getAbsolutePath());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenters receive the request manager on every resume, before play can trigger a
        // download or a page request.
        mVideoCacherPresenter.setSpiceManager(getSpiceManager());
        mVideoListLoaderPresenter.setSpiceManager(getSpiceManager());

        // Shows the thumbnail of the current video while waiting for the surface.
        Video video = mVideos.get(mCurrentPosition);
        ImageLoader.getInstance().displayImage(video.getThumbUrl(), mVideoPreview);

        // If the surface already exists, playback starts at once, and a false result from play
        // leaves the screen.
        if (mSurfaceView.isCreated()) {
            if (!play()) {
                openFlowScreen();
            }
        } else {
            mSurfaceView.getHolder().addCallback(new SimpleSurfaceHolderCallback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The callback removes itself so a later recreation of the surface does not
                    // call play through it again; each resume adds its own.
                    mSurfaceView.getHolder().removeCallback(this);
                    play();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The index is kept, so the next resume restarts the same video from its beginning.
        mIsPlaying = false;

        closePlayer();
    }

    private void closePlayer() {
        // the fade steps scheduled for this player go with it
        mFadingHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The bar shows only while nothing plays, so progress from prefetching the next video during
     * playback keeps it hidden.
     */
    @Override
    public void publishCachingProgress(float percent) {
        if (!mIsPlaying) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress((int) percent);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void publishCachingComplete(boolean success) {
        // A finished download during playback is ignored; otherwise play retries the current
        // index, which now finds its file if this download was the one it waited for.
        if (success && !mIsPlaying) {
            Log.i("PLAY FLOW", "publishCachingComplete play:" + play());
        }
    }

    public void loadNextPage() {
        mVideoListLoaderPresenter.loadPage();
    }

    @Override
    public long getScreenId() {
        // The screen id is the "type" extra, and reads as 0 for the single-video intent, which
        // never puts it.
        return getIntent().getLongExtra("type", 0);
    }

    @Override
    public long getLastVideoId() {
        // Returns 0 when the list is empty.
        if (mVideos != null && mVideos.size() > 0)
            return mVideos.get(mVideos.size() - 1).getVideoId();
        else
            return 0;
    }

    @Override
    public void addVideos(List<Video> videos) {
        int videosCount = videos == null ? 0 : videos.size();
        // A null page counts as 0 videos, so a null or any page smaller than Constants.LIMIT ends
        // paging.
        mIsLastPage = videosCount < Constants.LIMIT;
        if (videos != null)
            mVideos.addAll(videos);
    }

    private void openFlowScreen() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Downloads are stopped only on destroy, so prefetching keeps going while the screen is
        // paused.
        mVideoCacherPresenter.stopCache();
    }

    @Override
    public void onClick(View v) {
        openFlowScreen();
    }


    //animation
    private View mFadingView;
    /**
     * Bound to the looper of the thread creating the activity; closePlayer clears everything
     * posted to it.
     */
    private Handler mFadingHandler = new Handler();

    /**
     * Each step sets the player volume and the overlay alpha together, with alpha 1 minus volume,
     * so sound rises as the video shows through.
     */
    private class VolumeChangeRunnable implements Runnable {
        private float mVolume;

        public VolumeChangeRunnable(float volume) {
            mVolume = volume;
        }

        @Override
        public void run() {
            // closePlayer drops the delayed steps with their player; without one they do nothing.
            if (mPlayer == null)
                return;

            mPlayer.setVolume(mVolume, mVolume);
            mFadingView.setAlpha(1 - mVolume);
        }
    }

    /**
     * For a 3000 ms video the fade is 400 ms in 10 steps of 40 ms: volumes 0.1 to 1.0 are posted
     * at 40 to 400 ms, and volumes 0.9 to 0.0 at 2640 to 3000 ms. Delays count from the moment of
     * posting, right after start.
     */
    private void createFadingAnimation() {
        int duration = mPlayer.getDuration();
        int fadingDuration;

        if (duration <= 2000) {
            fadingDuration = 200;
        } else if (duration <= 4000) {
            fadingDuration = 400;
        } else {
            fadingDuration = 600;
        }

        int step = 40;
        int stepsCount = fadingDuration / step;

        // fade in at the start of the video
        for (int i = 1; i <= stepsCount; i++) {
            mFadingHandler.postDelayed(new VolumeChangeRunnable((1.0f / stepsCount) * i), i * step);
        }

        // fade out at the end of the video
        for (int i = 1; i <= stepsCount; i++) {
            mFadingHandler.postDelayed(new VolumeChangeRunnable((1.0f / stepsCount) * (stepsCount - i)), duration - fadingDuration + i * step);
        }
    }


}
