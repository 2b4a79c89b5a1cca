/*
 * Drives one capture session: the flags for permission, recording and processing decide whether
 * the camera may open, and the back stack decides whether the camera or a capture fragment is on
 * screen. A recording goes to a temporary file; stopping it releases the camera and hands the file
 * to a ProcessCapturedVideoRunnable on its own thread. That runnable's callback returns to the UI
 * thread to fill the shared NewVideoInfo and open the preview. From there the fragment callbacks
 * switch screens, and onDescriptionEntered queues the upload and finishes with a result.
 */
package com.mitevex.humanetcore.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevex.audio.MoveFilesJob;
import com.mitevex.camera.CameraApi;
import com.mitevex.camera.CameraApi16Impl;
import com.mitevex.camera.CameraApi21Impl;
import com.mitevex.humanetcore.NavigationManager;
import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.base.BaseActivity;
import com.mitevex.humanetcore.fragments.capture.AudioFragment;
import com.mitevex.humanetcore.fragments.capture.FilterFragment;
import com.mitevex.humanetcore.fragments.capture.FramePreviewFragment;
import com.mitevex.humanetcore.fragments.capture.VideoDescriptionFragment;
import com.mitevex.humanetcore.fragments.capture.VideoPreviewFragment;
import com.mitevex.humanetcore.jobs.SaveVideoToUploadJob;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.Video;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.model.enums.VideoType;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.utils.LocationWatcher;
import com.mitevex.video.ProcessCapturedVideoRunnable;
import com.mitevex.video.ProcessFrameGrabbing;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.functions.Action1;

/**
 * Records a video with the back camera, processes it (square crop, rotation, first frame, sound
 * track) in the background, then leads through the capture fragments: preview, frame, filter,
 * music and description. The description starts the upload and answers the caller with the
 * video's "category".
 */
public abstract class CaptureActivity extends BaseActivity implements VideoPreviewFragment.OnVideoCommandSelected,
        VideoDescriptionFragment.OnEnterDescriptionListener, ProcessCapturedVideoRunnable.OnVideoProcessedListener {

    private static final String TAG = "CaptureActivity";

    /**
     * The back camera; ProcessCapturedVideoRunnable turns its video by 90 degrees.
     */
    private static final int CAMERA_ID = 0;

    private View mCaptureLayout;
    private TextView mHeaderView;
    private TextureView mTextureView;
    private Button mRecordButton;

    /**
     * Null whenever no camera is held; startCamera and stopCamera both treat it as the open flag.
     */
    private CameraApi mCameraApi;
    /**
     * Set only after the camera and microphone permissions are granted; until then startCamera
     * does nothing.
     */
    private boolean mIsCameraAllowed;
    private boolean mIsRecording;
    /**
     * True from the end of a recording until onVideoReady, and keeps the camera closed while the
     * files are processed.
     */
    private boolean mIsProcessing;
    /**
     * Shorter side of the captured image, read when recording stops; the video is handled as a
     * square of this size.
     */
    private int mCameraSideSize;

    /**
     * For a new video of the type; start it for a result, which holds the int extra "category".
     */
    public static Intent createNewInstance(Context context, VideoType type) {
        // The class comes from NavigationManager, so the app's concrete activity is launched.
        Intent intent = new Intent(context, NavigationManager.getCaptureActivityClass());
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Records an answer to the video: of its type and category.
     */
    public static void startNewInstance(Context context, Video video) {
        // The new recording takes the answered video's type, its id as reply_to and its category.
        // Example: answering a video of category 7 starts capture with category 7. This one is
        // started without asking for a result.
        Intent intent = createNewInstance(context, VideoType.getById(video.getType()));
        intent.putExtra("reply_to", video.getVideoId());
        intent.putExtra("category", video.getCategoryId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        mCaptureLayout = findViewById(R.id.capture_layout);
        mHeaderView = (TextView) findViewById(R.id.header);
        mTextureView = (TextureView) findViewById(R.id.camera_preview);
        mRecordButton = (Button) findViewById(R.id.record_button);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClicked();
            }
        });

        // Only on first creation is the shared NewVideoInfo reset and filled from the intent;
        // after recreation the info in progress is kept. Missing reply_to or category extras
        // become 0.
        if (savedInstanceState == null) {
            NewVideoInfo.reset();
            VideoInfo info = NewVideoInfo.get();
            info.setVideoType((VideoType) getIntent().getSerializableExtra("type"));
            info.setReplyToVideoId(getIntent().getIntExtra("reply_to", 0));
            info.setCategoryId(getIntent().getIntExtra("category", 0));
        }

        // the tracks AudioLoader lists for the music screen; files already there are kept
        MoveFilesJob.run(this, FilePathHelper.getAudioDirectory());

        // the camera shows only while no capture fragment does
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any back stack entry means a capture fragment covers the screen, so the camera
                // is released while it is hidden and reopened when the stack is empty again.
                if (isShowingFragment()) {
                    mCaptureLayout.setVisibility(View.GONE);
                    stopCamera();
                } else {
                    mCaptureLayout.setVisibility(View.VISIBLE);
                    startCamera();
                }
            }
        });
        // Sets the starting visibility, which matters after recreation, when restored fragments
        // may already be stacked.
        mCaptureLayout.setVisibility(isShowingFragment() ? View.GONE : View.VISIBLE);

        // One Boolean answers both permissions together; if either is refused the activity
        // finishes.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGranted) {
                        if (isGranted) {
                            mIsCameraAllowed = true;
                            // Covers the case where onResume ran before permission was granted and
                            // startCamera returned early.
                            startCamera();
                            // where the video is made, for its upload (LocationWatcher)
                            RxPermissions.getInstance(CaptureActivity.this)
                                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startCamera's guards keep the camera closed here while processing runs or a fragment is
        // showing.
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    private boolean isShowingFragment() {
        // All fragments here are started with addToBackStack true, so the depth of the back stack
        // tells whether one is showing.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * Opens the back camera on the texture view once it is available.
     */
    private void startCamera() {
        // The guards stop it when permission is missing, a camera is already open, processing is
        // running or a fragment covers the preview.
        if (!mIsCameraAllowed || mCameraApi != null || mIsProcessing || isShowingFragment()) {
            return;
        }
        // Without a surface yet, it retries later from onSurfaceTextureAvailable.
        if (!mTextureView.isAvailable()) {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCameraApi = new CameraApi21Impl(this);
                // kept by the camera; its preview starts once the camera is open
                mCameraApi.setSurfaceHolder(mTextureView);
                mCameraApi.initCamera(false);
            } else {
                mCameraApi = new CameraApi16Impl();
                // the camera must be open before the view is given to it
                mCameraApi.initCamera(false);
                mCameraApi.setSurfaceHolder(mTextureView);
            }
        } catch (CameraApi.CameraException e) {
            Log.e(TAG, "initCamera", e);
            Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
            // Clears a half-opened camera, so a later startCamera can try again.
            stopCamera();
        }
    }

    /**
     * Releases the camera; a recording still running is dropped.
     */
    private void stopCamera() {
        if (mCameraApi == null) {
            return;
        }
        // A running recording is stopped and the button reset; stopCamera never hands that file to
        // processVideo.
        if (mIsRecording) {
            mCameraApi.stopRecord();
            mIsRecording = false;
            mRecordButton.setText(R.string.media_record);
        }
        mCameraApi.releaseCamera();
        mCameraApi = null;
    }

    private void onRecordClicked() {
        // Taps do nothing while no camera is open, for example during processing or before
        // permission is granted.
        if (mCameraApi == null) {
            return;
        }
        if (!mIsRecording) {
            try {
                // The temporary file written here is the source that processVideo reads later.
                mCameraApi.startRecord(FilePathHelper.getVideoTmpFile());
            } catch (CameraApi.CameraException e) {
                Log.e(TAG, "startRecord", e);
                Toast.makeText(this, R.string.capture_record_error, Toast.LENGTH_SHORT).show();
                return;
            }
            mIsRecording = true;
            mRecordButton.setText(R.string.capture_stop);
        } else {
            mCameraApi.stopRecord();
            mIsRecording = false;
            // Read before stopCamera releases the camera and clears mCameraApi. Example: a
            // 1280x720 capture gives a side of 720.
            mCameraSideSize = Math.min(mCameraApi.getCapturedImageWidth(), mCameraApi.getCapturedImageHeight());
            stopCamera();
            processVideo();
        }
    }

    /**
     * Runs ProcessCapturedVideoRunnable on a new thread; onVideoProcessed follows.
     */
    private void processVideo() {
        // Set before anything else, so startCamera, whether from onResume or the back stack
        // listener, keeps the camera closed.
        mIsProcessing = true;
        mHeaderView.setText(R.string.capture_processing);
        mRecordButton.setText(R.string.media_record);
        // Stays disabled until onVideoReady turns it back on.
        mRecordButton.setEnabled(false);

        // frames of an earlier recording must not be offered
        File[] oldFrames = FilePathHelper.getVideoFrameFolder().listFiles();
        // listFiles returns null when the folder is missing or can't be read; only files are
        // deleted, subfolders stay.
        if (oldFrames != null) {
            for (File frame : oldFrames) {
                if (frame.isFile()) {
                    frame.delete();
                }
            }
        }

        final ProcessCapturedVideoRunnable processing = new ProcessCapturedVideoRunnable.Builder(getApplicationContext())
                .setCameraSideSize(mCameraSideSize)
                .setCameraId(CAMERA_ID)
                .setSourceVideoFilePath(FilePathHelper.getVideoTmpFile())
                .setTmpVideoFilePath(FilePathHelper.getVideoTmpFile2())
                .setAudioStreamPath(FilePathHelper.getAudioStreamFile())
                .setFramesFolder(FilePathHelper.getVideoFrameFolder())
                .setListener(this)
                .build();
        // A plain thread that is not tied to the activity's lifecycle; the callback checks
        // isFinishing before it touches the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processing.run();
                } catch (RuntimeException e) {
                    // an unexpected error ends the processing before the listener is called
                    Log.e(TAG, "processing failed", e);
                    // Reports failure anyway, so the UI leaves the processing state.
                    onVideoProcessed(false);
                }
            }
        }).start();
    }

    /**
     * Called on the processing thread.
     */
    @Override
    public void onVideoProcessed(final boolean isSuccess) {
        // Moves to the UI thread, because onVideoReady changes views and starts fragments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives while the activity is finishing is dropped.
                if (!isFinishing()) {
                    onVideoReady(isSuccess);
                }
            }
        });
    }

    /**
     * The processed recording becomes the new video, with no filter or music yet; the other frames
     * are grabbed and the filter pack is built in the background while the preview shows.
     */
    private void onVideoReady(boolean isSuccess) {
        mIsProcessing = false;
        mHeaderView.setText(R.string.video_recording_title);
        mRecordButton.setEnabled(true);

        // On failure the camera reopens for another try; mIsProcessing was cleared above, so
        // startCamera can proceed.
        if (!isSuccess) {
            Toast.makeText(this, R.string.capture_failed, Toast.LENGTH_SHORT).show();
            startCamera();
            return;
        }

        File source = FilePathHelper.getVideoTmpFile();
        // Frame 0 comes from the processing step; the grabbing below skips it.
        String firstFrame = FilePathHelper.getVideoFrameImagePath(0);

        VideoInfo info = NewVideoInfo.get();
        info.setCameraId(CAMERA_ID);
        info.setSizes(mCameraSideSize, mCameraSideSize);
        info.setOriginalVideoPath(source.getAbsolutePath());
        info.setOriginalImagePath(firstFrame);
        // Clears the filter and music choices left from an earlier recording in this session.
        info.setFilter(null);
        info.setVideoFilterApplied(null);
        info.setImageFilterApplied(null);
        info.setAudioPath(null);
        info.setAudioApplied(null);

        // Started without waiting, so the preview can open before all frames exist.
        new Thread(ProcessFrameGrabbing.getRunnable(FilePathHelper.getVideoFrameFolder(), source,
                ProcessFrameGrabbing.MODE_ALL_EXCLUDING_FIRST_FRAME)).start();
        // The filter previews are built from the first frame.
        NewVideoInfo.rebuildFilterPack(firstFrame);

        startFragment(VideoPreviewFragment.newInstance(VideoPreviewFragment.ACTION_VIEW), true);
    }

    @Override
    public boolean onComplete(int type) {
        // The type argument is not used; finishing the preview always leads to the description.
        startFragment(VideoDescriptionFragment.newInstance(), true);
        return true;
    }

    @Override
    public void onOpenFramePreview() {
        startFragment(FramePreviewFragment.newInstance(), true);
    }

    @Override
    public void onOpenFilter() {
        startFragment(FilterFragment.newInstance(), true);
    }

    @Override
    public void onOpenTrack() {
        startFragment(AudioFragment.newInstance(), true);
    }

    /**
     * Back to the camera for a new recording.
     */
    @Override
    public void onOpenRecorder(int type) {
        // Empties the whole back stack; the listener then shows the camera layout and reopens the
        // camera.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Queues the video for upload, with where it was made, and answers the caller with its
     * category.
     */
    @Override
    public void onDescriptionEntered() {
        VideoInfo info = NewVideoInfo.get();
        // The job gets info.clone(), not the shared NewVideoInfo object itself.
        SaveVideoToUploadJob job = new SaveVideoToUploadJob(info.clone());
        job.setLocationWatcher(new LocationWatcher(this));
        job.start();

        Intent data = new Intent();
        // Callers that started this activity for a result read this category from it.
        data.putExtra("category", info.getCategory());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only set on the texture view while it isn't ready; its availability callback retries
     * startCamera.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            startCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
