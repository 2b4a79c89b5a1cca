package com.mitevex.humanetcore.model;

import android.text.TextUtils;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegSync;
import com.github.hiteshsondhi88.libffmpeg.FfmpegHelper;
import com.mitevex.filters.FilterController;
import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.utils.FilePathHelper;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The video being created: one VideoInfo shared by the capture screens, and the "filter pack",
 * the small preview of the chosen frame under every filter, that the filter screen shows.
 */
public final class NewVideoInfo {

    private static final String TAG = "NewVideoInfo";

    private static VideoInfo sVideoInfo;

    /**
     * Filter packs still queued or being built. They are built one at a time.
     */
    private static final AtomicInteger sFilterPacksPending = new AtomicInteger();
    private static final ExecutorService sFilterPackExecutor = Executors.newSingleThreadExecutor();

    private NewVideoInfo() {
    }

    public static synchronized VideoInfo get() {
        if (sVideoInfo == null) {
            sVideoInfo = new VideoInfo();
        }
        return sVideoInfo;
    }

    /**
     * Starts a new video: the next get() gives an empty VideoInfo.
     */
    public static synchronized void reset() {
        sVideoInfo = null;
    }

    public static boolean isFilterBuilding() {
        return sFilterPacksPending.get() > 0;
    }

    /**
     * Scales the image down to the list item size into FilePathHelper.getVideoPreviewImageSmall,
     * then writes that image through every filter into FilePathHelper.getFilteredImagePreview
     * (filter name). Runs in the background; isFilterBuilding is true from this call until it
     * is done.
     */
    public static void rebuildFilterPack(final String imagePath) {
        sFilterPacksPending.incrementAndGet();
        sFilterPackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String smallImagePath = FilePathHelper.getVideoPreviewImageSmallPath();
                    boolean success = execute(new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE)
                            .addInput(imagePath)
                            .addOutput(smallImagePath)
                            .addFilter(String.format(Locale.US, "scale=%d:-1", App.IMAGE_SMALL_SIDE))
                            .build());
                    if (success) {
                        for (IFilter filter : FilterController.getFilters()) {
                            execute(new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE)
                                    .addInput(smallImagePath)
                                    .addOutput(FilePathHelper.getFilteredImagePreview(filter.getName()).getAbsolutePath())
                                    .addFilter(filter.getFFmpegFilter())
                                    .build());
                        }
                    }
                } finally {
                    sFilterPacksPending.decrementAndGet();
                }
            }
        });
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
}
