package com.mitevex.humanetcore.modules.media;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.mitevex.humanetcore.LeakCannaryHelper;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;

import java.io.IOException;

/**
 * Обертка, позволяющая работать с аудио/видео без писанины.
 */
public class MediaFacade {

    private final VideoSurfaceView mSurfaceView;

    private IMediaEventListener mMediaEventListener;

    /** the MediaPLayer instance */
    protected MediaPlayer mediaPlayer;

    /** opened url */
    protected String videoUrl;

    /**
     * Volatile so isPlaying sees updates made from player callbacks.
     */
    private volatile boolean mIsPreparing;
    private boolean mIsNeedToStart;
    private boolean mLooping;

    public MediaFacade(VideoSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void setMediaEventListener(IMediaEventListener listener) {
        mMediaEventListener = listener;
    }

    /**
     * Safely closes currently playing media.
     */
    public void closeMediaPlayer() {
        if(mediaPlayer != null) {
            // Listeners are detached first so a late callback never reaches a released player.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mIsPreparing = false;
    }

    /**
     * Replays the latest playing media.
     */
    public void replay() {
        // Restarts the last url with autostart; before any play the url is null.
        play(videoUrl);
    }

    /**
     * Plays the media with given url.
     */
    public void play(String path, boolean start) {
        mIsNeedToStart = start;

        // cleaning current
        closeMediaPlayer();

        // if the view was away
        if(mSurfaceView.isDestroyed()) {
            // can't play without view
            return;
        }

        // creating new
        mediaPlayer = new MediaPlayer();
        // Looping is applied only when a player is created, so setLooping affects the next play.
        mediaPlayer.setLooping(mLooping);
        // saving reference to a requested url
        videoUrl = path;

        // setting the visualization
        mediaPlayer.setSurface(mSurfaceView.getHolder().getSurface());
        try {
            // trying to set data source
            mediaPlayer.setDataSource(path);

            // setting listeners
            mediaPlayer.setOnPreparedListener(new OnPreparedListener());
            mediaPlayer.setOnCompletionListener(new OnCompletionListener());

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener, which closes
                    // the player and reports completion.
                    Crashlytics.logException(new Throwable("MediaPlayer: Couldn't play video is url " + path));
                    return false;
                }
        });

            // starting async prepare function
            mediaPlayer.prepareAsync();

            // Set only if prepareAsync was reached; after an IOException the player exists but
            // isPlaying is false.
            mIsPreparing = true;
        } catch (IOException e) {
            Log.e(MediaFacade.class.getName(), path, e);
        }


        // waiting for future resource leaking
        LeakCannaryHelper.watch(this);
    }

    /**
     * Plays the media with given url.
     */
    public void play(String path) {
        play(path, true);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public boolean isPlaying() {
        // A preparing player counts as playing.
        return mediaPlayer != null && (mediaPlayer.isPlaying() || mIsPreparing);
    }

    // ----- listeners -----

    private class OnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Looping playback never ends here, so the player stays open.
            if (!mp.isLooping()) {
                mp.setOnCompletionListener(null);

                // The player is closed before notifying, so the listener may start a new play.
                closeMediaPlayer();

                if (mMediaEventListener != null) {
                    mMediaEventListener.onVideoPlayingCompleted(MediaFacade.this, mp);
                }
            }
        }
    }

    private class OnPreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // resizing the visualization to fit given aspect ratio ...
            View parentView = (View) mSurfaceView.getParent();
            // Resizes to the video's aspect before playback starts.
            UiUtil.resizedToFitParent(mSurfaceView, parentView, mp.getVideoWidth(), mp.getVideoHeight());

            // ... and starting the playback
            if (mIsNeedToStart) {
                mp.start();

                if (mMediaEventListener != null) {
                    mMediaEventListener.onVideoPlayingStarted(MediaFacade.this, mp);
                }
            }

            mIsPreparing = false;
        }
    }

}
