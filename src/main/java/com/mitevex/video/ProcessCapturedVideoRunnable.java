/*
 * Post-processes a recorded video whenever run() executes: FFmpeg crops it to a square and rotates
 * it, one still frame is saved, the audio track is extracted, and then a listener is told the
 * result. Only the nested Builder can create an instance, since the constructor is private.
 * Builder fills the private fields, and build() checks them. run() calls resizeVideo, grabFrames
 * and grabAudio in that order, and each of them reads the source path that resizeVideo rewrites.
 * The listener receives true only when cropping, rotating and frame grabbing all succeeded.
 */
package com.mitevex.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegSync;
import com.github.hiteshsondhi88.libffmpeg.FfmpegHelper;

import java.io.File;

public final class ProcessCapturedVideoRunnable implements Runnable {

    private Context mContext;
    /**
     * Width and height, in pixels, of the square crop. 0 means unset, and build() rejects it.
     */
    private int mCameraSideSize;
    /**
     * -1 marks the id as unset for build(). 0 selects transpose=1 and the camera-0 rotation
     * branch, and any other value selects the other branch.
     */
    private int mCameraId = -1;

    private File mFramesFolder;
    /**
     * Serves as both the input and the output of the second resize pass, so after a successful
     * resizeVideo it holds the processed video.
     */
    private File mSourceVideoFilePath;
    /**
     * Intermediate file written by the crop pass and read by the transpose pass.
     */
    private File mTmpVideoFilePath;
    private File mAudioStreamFilePath;
    private OnVideoProcessedListener mListener;

    private ProcessCapturedVideoRunnable() {
    }

    /**
     * build() does not require a listener, so one must be set before run() or this call throws
     * NullPointerException.
     */
    private void onProcessFinished(boolean isSuccess) {
        mListener.onVideoProcessed(isSuccess);
    }

    /**
     * Two passes: crop source into the temp file, then transpose the temp file back over the
     * source path, so later steps read the processed video from the source path. With side size
     * 480 the filter is crop=480:480. Returns false, without transposing, once a pass fails.
     */
    private boolean resizeVideo() {
        String[] cmd = new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.VIDEO)
                .addInput(mSourceVideoFilePath.getAbsolutePath())
                .addOutput(mTmpVideoFilePath.getAbsolutePath())
                .addFilter(String.format("crop=%d:%d", mCameraSideSize, mCameraSideSize))
                .build();

        final long start = System.currentTimeMillis();
        // A one-element array lets the anonymous handlers change the flag, because captured locals
        // must be effectively final. The second pass reuses the same flag.
        final boolean[] success = {true};
        FFmpegSync ffmpeg = FFmpegSync.getInstance(mContext);
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                Log.d("Crop", (System.currentTimeMillis() - start) + " ms");
            }

            @Override
            public void onFailure(String message) {
                Log.e("ProcessCapturedVideo", message);
                success[0] = false;
            }
        });
        // Stops before the transpose pass, which would otherwise read a temp file that the crop
        // failed to produce.
        if (!success[0]) return false;

        //------------- transpose -----------------------------------------------------
        int transpose = mCameraId == 0 ? 1 : 3;
        // Camera 0 got transpose=1 (90° clockwise), and any other id got 3 (90° clockwise plus a
        // vertical flip). This angle goes into the stream's rotate metadata, so players turn the
        // picture on display on top of the transposed pixels.
        int rotationAngle = VideoRotationAngleHelper.getAngleByPhoneModel(Build.MODEL, mCameraId);

        Log.d("Phone model", Build.MODEL);

        // Writes back over the source path. The expression gte(t,n_forced*1) forces a key frame at
        // every whole second of the output (t = 0, 1, 2 …).
        cmd = new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.VIDEO)
                .addInput(mTmpVideoFilePath.getAbsolutePath())
                .addOutput(mSourceVideoFilePath.getAbsolutePath())
                .addFilter(String.format("transpose=%d", transpose))
                .setAdditionalParams("-force_key_frames", "expr:gte(t,n_forced*1)")
                .setAdditionalParams("-metadata:s:v:0", String.format("rotate=%d", rotationAngle))
                .build();
        final long start2 = System.currentTimeMillis();
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                Log.d("Resize", (System.currentTimeMillis() - start2) + " ms");
            }

            @Override
            public void onFailure(String message) {
                Log.e("ProcessCapturedVideo", message);
                success[0] = false;
            }
        });
        return success[0];
    }

    private void getFFmpegCodecs() {
        Log.d("CODECS", "*****************************************");
        FFmpegSync ffmpeg = FFmpegSync.getInstance(mContext);
        ffmpeg.execute("ffmpeg -codecs", new ExecuteBinaryResponseHandler());
    }

    /**
     * Saves only the frame at 0 ms of the processed video, as frame0.png in mFramesFolder. Any
     * exception, including a missing file or a non-directory folder, yields false.
     */
    private boolean grabFrames() {
        Log.i("GrabFramesJob", "---- GrabFramesJob ----");
        Log.i("GrabFramesJob", "---- GrabFramesJob ----");
        Log.i("GrabFramesJob", "---- GrabFramesJob ----");
        Log.i("GrabFramesJob", "---- GrabFramesJob ----");
        try {
            ProcessFrameGrabbing.grabFrames(mFramesFolder, mSourceVideoFilePath, ProcessFrameGrabbing.MODE_SINGLE_FRAME);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * -vn drops the video stream so only audio reaches the output file. False when that fails.
     */
    private boolean grabAudio() {
        Log.i("GrabFramesJob", "---- grabAudio ----");
        Log.i("GrabFramesJob", "---- grabAudio ----");
        Log.i("GrabFramesJob", "---- grabAudio ----");
        Log.i("GrabFramesJob", "---- grabAudio ----");
        final long start = System.currentTimeMillis();
        // Reads whatever is at the source path when called. After a successful resizeVideo, that
        // is the cropped, transposed video.
        String[] cmd = new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE)
                .addInput(mSourceVideoFilePath.getAbsolutePath())
                .addOutput(mAudioStreamFilePath.getAbsolutePath())
                .setAdditionalParams("-vn")
                .build(false);

        final boolean[] success = {true};
        FFmpegSync ffmpeg = FFmpegSync.getInstance(mContext);
        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                Log.d("Audio", (System.currentTimeMillis() - start) + " ms");
            }

            @Override
            public void onFailure(String message) {
                Log.e("ProcessCapturedVideo", message);
                success[0] = false;
            }
        });

        return success[0];
    }

    @Override
    public void run() {
        //-- single thread
        final long grabFramesTime = System.currentTimeMillis();
        // Requests a collection and pauses 50 ms before the FFmpeg work. An interrupt only prints
        // the stack trace, and processing continues.
        System.gc();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Order matters here. grabFrames must read the video that resizeVideo wrote back to the
        // source path, and it is skipped when resizing fails.
        boolean success = resizeVideo();
        if (success) success = grabFrames();
        // Runs even after an earlier failure. Its result is not folded into success, so the flag
        // passed to the listener ignores audio extraction.
        grabAudio();
        Log.i("GrabFramesJob", "---- GrabFramesJob ----" + "DONE :" + (System.currentTimeMillis() - grabFramesTime));
        System.gc();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The listener is invoked directly on the thread that ran run().
        onProcessFinished(success);
    }

    public interface OnVideoProcessedListener {
        void onVideoProcessed(boolean isSuccess);
    }

    /**
     * Setters write straight into the single instance created in the constructor. So build()
     * returns that same object every time, and later setter calls still change it.
     */
    public static class Builder {

        private final ProcessCapturedVideoRunnable runnable;

        public Builder(Context context) {
            runnable = new ProcessCapturedVideoRunnable();
            runnable.mContext = context;
        }

        public Builder setCameraSideSize(int cameraSideSize) {
            runnable.mCameraSideSize = cameraSideSize;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            runnable.mCameraId = cameraId;
            return this;
        }

        public Builder setSourceVideoFilePath(File filePath) {
            runnable.mSourceVideoFilePath = filePath;
            return this;
        }

        public Builder setFramesFolder(File framesFolder) {
            runnable.mFramesFolder = framesFolder;
            return this;
        }

        public Builder setTmpVideoFilePath(File filePath) {
            runnable.mTmpVideoFilePath = filePath;
            return this;
        }

        public Builder setAudioStreamPath(File filePath) {
            runnable.mAudioStreamFilePath = filePath;
            return this;
        }

        public Builder setListener(OnVideoProcessedListener listener) {
            runnable.mListener = listener;
            return this;
        }

        public ProcessCapturedVideoRunnable build() {

            // The checks follow the sentinels: a side size of 0 and a camera id of -1 mean unset,
            // and each required file must be non-null.
            if (runnable.mCameraSideSize == 0)
                throw new IllegalArgumentException("Camera width and height required");

            if (runnable.mCameraId == -1)
                throw new IllegalArgumentException("Camera ID required");

            if (runnable.mSourceVideoFilePath == null)
                throw new IllegalArgumentException("Source video file required");

            if (runnable.mTmpVideoFilePath == null)
                throw new IllegalArgumentException("Temp folder required");

            if (runnable.mAudioStreamFilePath == null)
                throw new IllegalArgumentException("Audio stream file required");

            if (runnable.mFramesFolder == null || !runnable.mFramesFolder.exists() && !runnable.mFramesFolder.isDirectory())
                throw new IllegalArgumentException("Frames folder doesn't exist or is not directory ");

            System.gc(); // прогоняем сборщик мусора

            return runnable;
        }
    }
}
