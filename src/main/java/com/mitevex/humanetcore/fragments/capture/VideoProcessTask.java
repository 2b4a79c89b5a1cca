package com.mitevex.humanetcore.fragments.capture;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegSync;
import com.github.hiteshsondhi88.libffmpeg.FfmpegHelper;
import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.events.VideoProcessListener;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies the chosen filter and music of NewVideoInfo with ffmpeg. Jobs run one at a time on a
 * background thread; their results are stored in NewVideoInfo on the main thread, and the
 * listener hears PROCESSING when the first job is queued and DONE (or FAILED, if a job failed)
 * when the queue is empty. Call it from the main thread.
 */
public final class VideoProcessTask {

    private static final String TAG = "VideoProcessTask";

    private static VideoProcessTask sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoProcessListener mListener;
    private int mPendingJobs;
    private boolean mHasFailed;

    private VideoProcessTask() {
    }

    public static synchronized VideoProcessTask getInstance() {
        if (sInstance == null) {
            sInstance = new VideoProcessTask();
        }
        return sInstance;
    }

    /**
     * The listener hears the current status at once. Null stops the reports.
     */
    public void setListener(VideoProcessListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.onVideoProcessStatus(mPendingJobs > 0
                    ? BaseVideoCreationFragment.Status.PROCESSING
                    : BaseVideoCreationFragment.Status.DONE);
        }
    }

    /**
     * The image the video is shown with: the chosen frame, filtered once applyPreviewFilter is
     * done. Null while there is no such file.
     */
    public String getPreview() {
        String path = NewVideoInfo.get().getImagePath();
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return path;
    }

    public void applyVideoFilter() {
        applyFilterAndAudio();
    }

    public void applyAudio() {
        applyFilterAndAudio();
    }

    public void applyPreviewFilter() {
        applyPreviewFilter(false);
    }

    /**
     * Filters the chosen frame into FilePathHelper.getVideoPreviewImage; with no filter the frame
     * itself is the preview. Skipped when the filter is already applied, unless forced.
     */
    public void applyPreviewFilter(boolean force) {
        final VideoInfo info = NewVideoInfo.get();
        if (!force && info.isImageFilterApplied()) {
            return;
        }
        final IFilter filter = info.getFilter();
        final String source = info.getOriginalImagePath();
        final String output = FilePathHelper.getVideoPreviewImage().getAbsolutePath();

        submit(new Job() {
            @Override
            public boolean run() {
                if (filter == null) {
                    return true;
                }
                return execute(new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE)
                        .addInput(source)
                        .addOutput(output)
                        .addFilter(filter.getFFmpegFilter())
                        .build());
            }

            @Override
            public void onDone() {
                // a null path falls back to the original frame
                info.setImagePath(filter == null ? null : output);
                info.setImageFilterApplied(filter);
            }
        });
    }

    /**
     * Encodes the original video again with the chosen filter and the chosen music (the
     * "original sound" entry is the recording's own audio) into FilePathHelper.getVideoTmpFile3.
     * With neither, the original is the video. Skipped when both are already applied.
     */
    private void applyFilterAndAudio() {
        final VideoInfo info = NewVideoInfo.get();
        final IFilter filter = info.getFilter();
        final String audioPath = info.getAudioPath();
        if (info.isVideoFilterApplied() && (audioPath == null || info.isAudioApplied())) {
            return;
        }
        final String source = info.getOriginalVideoPath();
        final String output = FilePathHelper.getVideoTmpFile3().getAbsolutePath();

        submit(new Job() {
            @Override
            public boolean run() {
                if (filter == null && audioPath == null) {
                    return true;
                }
                FfmpegHelper.CmdBuilder builder = new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.VIDEO)
                        .addInput(source)
                        .addOutput(output);
                if (audioPath != null) {
                    builder.addInput(audioPath).applyAudio(true);
                }
                if (filter != null) {
                    builder.addFilter(filter.getFFmpegFilter());
                }
                return execute(builder.build());
            }

            @Override
            public void onDone() {
                // a null path falls back to the original video
                info.setVideoPath(filter == null && audioPath == null ? null : output);
                info.setVideoFilterApplied(filter);
                info.setAudioApplied(audioPath);
            }
        });
    }

    private void submit(final Job job) {
        mPendingJobs++;
        if (mPendingJobs == 1) {
            report(BaseVideoCreationFragment.Status.PROCESSING);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = job.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "job failed", e);
                    success = false;
                }
                final boolean jobSuccess = success;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jobSuccess) {
                            job.onDone();
                        } else {
                            mHasFailed = true;
                        }
                        mPendingJobs--;
                        if (mPendingJobs == 0) {
                            report(mHasFailed ? BaseVideoCreationFragment.Status.FAILED : BaseVideoCreationFragment.Status.DONE);
                            mHasFailed = false;
                        }
                    }
                });
            }
        });
    }

    private void report(BaseVideoCreationFragment.Status status) {
        if (mListener != null) {
            mListener.onVideoProcessStatus(status);
        }
    }

    private static boolean execute(String[] cmd) {
        final boolean[] success = {false};
        FFmpegSync.getInstance(App.getInstance()).execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                success[0] = true;
            }
        });
        if (!success[0]) {
            Log.e(TAG, "ffmpeg failed: " + TextUtils.join(" ", cmd));
        }
        return success[0];
    }

    /**
     * run() works in the background and says whether it succeeded; onDone() stores the result on
     * the main thread, after a success only.
     */
    private interface Job {
        boolean run();

        void onDone();
    }
}
