package com.mitevex.humanetcore.fragments.capture;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.events.VideoProcessListener;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.views.utils.BitmapDecoder;
import com.mitevex.humanetcore.views.widgets.CircleLayout;
import com.mitevex.humanetcore.views.widgets.CircleView;
import com.mitevex.humanetcore.views.widgets.VideoSurfaceView;
import com.mitevex.humanetcore.views.widgets.YellowProgressBar;

/**
 * Base of the capture screens: the video (or its preview image) in a CircleView above a
 * CircleLayout list and a done button. It plays the video or a track, and follows the
 * processing status of VideoProcessTask while it is resumed.
 */
public abstract class BaseVideoCreationFragment extends Fragment implements View.OnClickListener, VideoProcessListener {

    private static final String TAG = "BaseVideoCreation";

    public enum Status {
        PROCESSING, DONE, FAILED
    }

    protected CircleLayout mListView;
    protected ImageButton mNextButton;
    protected ImageView mImageView;
    protected YellowProgressBar mProgressBar;
    protected ImageButton mStartVideoButton;
    protected VideoSurfaceView mSurfaceView;
    /**
     * Path of the preview image, from VideoProcessTask.getPreview.
     */
    protected String mImage;
    protected MediaPlayer mediaPlayer;
    protected boolean isVideoPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_creation, container, false);

        mListView = (CircleLayout) view.findViewById(R.id.horizontal_list_view);
        mNextButton = (ImageButton) view.findViewById(R.id.button_done);

        CircleView circleView = (CircleView) view.findViewById(R.id.video_view);
        mImageView = circleView.getPreviewView();
        mProgressBar = circleView.getProgressBar();
        mStartVideoButton = circleView.getPlayButton();
        mSurfaceView = circleView.getSurfaceView();
        circleView.setPlayButtonClickListener(this);

        mImage = VideoProcessTask.getInstance().getPreview();
        showPreview();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoProcessTask.getInstance().setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoProcessTask.getInstance().setListener(null);
        releaseMediaPlayer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_button && isCanPlayVideo()) {
            play(NewVideoInfo.get().getVideoPath(), true);
        }
    }

    /**
     * Shows the progress while processing; when done, shows the new preview image.
     */
    @Override
    public void onVideoProcessStatus(Status status) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(status == Status.PROCESSING ? View.VISIBLE : View.GONE);
        }
        if (status == Status.DONE) {
            mImage = VideoProcessTask.getInstance().getPreview();
            showPreview();
        }
    }

    /**
     * Frame screens show still images only.
     */
    public boolean isCanPlayVideo() {
        return true;
    }

    /**
     * Plays the file from the start: a video on the surface in place of the preview image, or a
     * track without picture. Any earlier playback is released first.
     */
    protected void play(String path, boolean isVideo) {
        releaseMediaPlayer();
        if (path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            if (isVideo) {
                mediaPlayer.setDisplay(mSurfaceView.getHolder());
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseMediaPlayer();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            releaseMediaPlayer();
            return;
        }
        isVideoPlaying = isVideo;
        if (isVideo) {
            mStartVideoButton.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the playback; a stopped video gives way to the preview image and the play button.
     */
    protected void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (isVideoPlaying) {
            isVideoPlaying = false;
            showPreview();
        }
    }

    /**
     * Puts mImage into the image view; unless a video is playing, the image and the play button
     * (where video can be played) are shown.
     */
    private void showPreview() {
        if (mImageView == null) {
            return;
        }
        Bitmap bitmap = null;
        if (mImage != null) {
            int size = getResources().getDisplayMetrics().widthPixels;
            bitmap = BitmapDecoder.decodeFile(mImage, size, size, false);
        }
        mImageView.setImageBitmap(bitmap);
        if (!isVideoPlaying) {
            mImageView.setVisibility(View.VISIBLE);
            if (mStartVideoButton != null) {
                mStartVideoButton.setVisibility(isCanPlayVideo() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
