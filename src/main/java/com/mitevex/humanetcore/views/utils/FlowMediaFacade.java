/*
 * Extends the video facade with an image preview, a progress bar and an optional play button whose
 * visibility follows playback. When the start and completion callbacks run, the preview, progress
 * bar and play button are hidden and then restored. loadVideoPreview and setImage load images into
 * the preview through the shared ImageLoader. Hiding uses INVISIBLE, so each view keeps its layout
 * space.
 */
package com.mitevex.humanetcore.views.utils;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mitevex.humanetcore.modules.media.IMediaEventListener;
import com.mitevex.humanetcore.modules.media.MediaFacade;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;
import com.mitevex.humanetcore.views.widgets.YellowProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class FlowMediaFacade extends MediaFacade implements IMediaEventListener {

    private final ImageView mImageView;
    private final YellowProgressBar mProgressBar;
    /**
     * May be null when the three-argument constructor is used; the show and hide helpers check for
     * that.
     */
    private View mPlayButton;

    /**
     * Chains to the three-argument constructor, so the preview scaling is set before the click
     * listener is attached.
     */
    public FlowMediaFacade(VideoSurfaceView videoView, ImageView imageView, YellowProgressBar progressBar, View playButton) {
        this(videoView, imageView, progressBar);
        mPlayButton = playButton;
        if (playButton != null) {
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a video URL is known are ignored.
                    if (videoUrl != null) {
                        play(videoUrl);
                    }
                }
            });
        }
    }

    public FlowMediaFacade(VideoSurfaceView videoView, ImageView imageView, YellowProgressBar progressBar) {
        super(videoView);
        mImageView = imageView;
        mProgressBar = progressBar;
        // Keeps the preview's aspect ratio and crops it to fill the view.
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onVideoPlayingStarted(MediaFacade facade, MediaPlayer player) {
        // Once frames are playing, all overlays are hidden so the video is unobstructed.
        hidePreview();
        hideProgressBar();
        hidePlayButton();
    }

    @Override
    public void onVideoPlayingCompleted(MediaFacade facade, MediaPlayer player) {
        showPreview();
        // On completion the preview and the play button return, so the video can be played again.
        showPlayButton();
    }

    private void hidePreview() {
        if (mImageView != null) {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void showPreview() {
        if (mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public void loadVideoPreview(String videoUrl) {
        // The player is closed first, so no previous video keeps playing behind the new preview.
        closeMediaPlayer();
        showPreview();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(50)
                .cacheOnDisk(true)
                .build();
        // The video URL itself is handed to ImageLoader, after a 50 ms delay and with disk
        // caching.
        ImageLoader.getInstance().displayImage(videoUrl, mImageView, options);
    }

    public void setImage(String imageUrl) {
        // Clears the old image first so a stale picture is not shown while the new one loads.
        mImageView.setImageDrawable(null);
        if (imageUrl != null) {
            // The progress bar is hidden only in the completion callback.
            ImageLoader.getInstance().displayImage(imageUrl, mImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    hideProgressBar();
                }
            });
        }
    }

    public void showPlayButton() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlayButton() {
        if (mPlayButton != null) {
            mPlayButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null-tolerant conversion: a null Uri gives a null URL instead of throwing.
     */
    public static String getVideoUrl(Uri uri) {
        if (uri == null) {
            return null;
        }
        return uri.toString();
    }

    public YellowProgressBar getProgressBar() {
        return mProgressBar;
    }
}
