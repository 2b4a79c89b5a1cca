/*
 * Extracts still frames from a video file with MediaMetadataRetriever and saves them as PNG
 * images, one per second of playback. grabFrames does the work synchronously, and getRunnable
 * wraps it for another thread. The mode constants choose the start time, and whether the loop ends
 * after one second or after the whole duration.
 */
package com.mitevex.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public final class ProcessFrameGrabbing {

    public static final int MODE_SINGLE_FRAME = 1;
    public static final int MODE_ALL_FRAMES = 2;
    public static final int MODE_ALL_EXCLUDING_FIRST_FRAME = 3;
    private static final String FRAME_EXTENTION = "png";

    /**
     * Any exception, including the argument checks, is only printed, so the caller gets no signal
     * of failure.
     */
    public static Runnable getRunnable(final File framesFolder, final File sourceVideoFilePath, final int grabbingMode) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    grabFrames(framesFolder, sourceVideoFilePath, grabbingMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * MODE_SINGLE_FRAME starts at 0 and ends at 1000 ms, giving only frame0.png. For a 3500 ms
     * video, MODE_ALL_FRAMES writes frame0 to frame3, and MODE_ALL_EXCLUDING_FIRST_FRAME writes
     * frame1 to frame3. Returns true unless something throws.
     */
    static boolean grabFrames(File framesFolder, File videoFile, int grabbingMode) throws IOException {
        if (!videoFile.exists()) throw new IllegalArgumentException("file doesn't exists");
        if (!framesFolder.isDirectory()) throw new IllegalArgumentException("framesFolder isn't directory");

        File videoFrameImage;
        MediaMetadataRetriever retriever = null;
        int long_milisecond;
        int step_milisecond = 1000;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());

            if (grabbingMode == MODE_SINGLE_FRAME || grabbingMode == MODE_ALL_FRAMES)
                long_milisecond = 0;
            else
                long_milisecond = 1000;

            long duration;
            // extractMetadata returns null when the duration is unknown, and Long.parseLong then
            // throws NumberFormatException.
            if (grabbingMode == MODE_SINGLE_FRAME)
                duration = 1000;
            else
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // one frame per second of video
            while (long_milisecond < duration) {
                // getFrameAtTime takes microseconds, hence the *1000L. OPTION_CLOSEST asks for the
                // frame nearest that time rather than the nearest key frame. A null bitmap is
                // skipped, but time still advances.
                Bitmap bitmap = retriever.getFrameAtTime(long_milisecond * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                if (bitmap != null) {
                    FileOutputStream out = null;
                    try {
                        // The name uses whole seconds, so 2000 ms becomes frame2.png, and an
                        // existing file of that name is overwritten.
                        videoFrameImage = getVideoFrameImage(framesFolder, long_milisecond / 1000);
                        out = new FileOutputStream(videoFrameImage);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        bitmap.recycle();
                    } catch (Exception e) {
                        Log.e("GrabFramesJob", "Exception", e);
                    } finally {
                        if (out != null) out.close();
                    }
                }
                long_milisecond += step_milisecond;
            }
        } finally {
            if (retriever != null)
                retriever.release();
        }
        return true;
    }

    private static File getVideoFrameImage(File framesFolder, int seconds) {
        return new File(framesFolder, String.format(Locale.getDefault(), "frame%d." + FRAME_EXTENTION, seconds));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface GrabbingMode { /*empty*/ }
}
