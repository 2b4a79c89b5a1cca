/*
 * Recording tests. They feed an ffmpeg-generated clip to the camera screen and take it through the
 * frame, filter and music screens, waiting on the app's background processing with `waitFor`.
 * Results are measured by decoding files with the ffmpeg command-line tool. `pixels` reads a 32x32
 * RGB frame, `difference` gives the mean absolute channel difference of two frames, and
 * `frequency` estimates a plain tone's pitch from zero crossings. Other tests check each filter's
 * output through `FFmpegSync`, filter argument formatting and comparison, the command builder's
 * argument layout, and the failure report for an empty recording.
 */
package com.valbetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegSync;
import com.github.hiteshsondhi88.libffmpeg.FfmpegHelper;
import com.mitevex.filters.FilterController;
import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.filters.videofilter.PopArtFilter;
import com.mitevex.filters.videofilter.WarmFilter;
import com.mitevex.humanetcore.fragments.capture.VideoProcessTask;
import com.mitevex.humanetcore.model.NewVideoInfo;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.video.ProcessCapturedVideoRunnable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Recording: record a video with the camera, then pick its frame, filter and music.
 */
public class RecordVideoTest extends AppTest {

    /**
     * A fresh folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aRecordingGoesThroughFrameFilterAndMusicToTheDescription() throws Exception {
        register("2015550123", "Anna");
        run("grant on", "tap new_video_shot");
        String screen = record(this, mFolder.getRoot());
        assertTrue(screen, screen.contains("VideoPreviewFragment"));
        VideoInfo info = NewVideoInfo.get();
        String original = info.getOriginalVideoPath();
        // The recorded clip carries a 440 Hz tone, and the app's copy must keep it within 20 Hz.
        assertEquals(440, frequency(original), 20);

        // a frame a second, each shown as the preview when picked
        screen = run("tap select_preview");
        assertTrue(screen, screen.contains("FramePreviewFragment"));
        Set<String> picked = new HashSet<>();
        // Picking items 0, 1 and 2 must give three different frames, each shown at once as the
        // preview.
        for (int i = 0; i < 3; i++) {
            run("item horizontal_list_view " + i);
            picked.add(info.getOriginalImagePath());
            assertEquals(info.getOriginalImagePath(), preview());
        }
        // Only the three picked frames are written to the frame folder.
        assertEquals(3, FilePathHelper.getVideoFrameFolder().listFiles(File::isFile).length);
        assertEquals(3, picked.size());
        String frame = info.getOriginalImagePath();
        assertTrue(frame, new File(frame).getParentFile().equals(FilePathHelper.getVideoFrameFolder()));
        run("tap button_done");

        // two filters: two previews and two videos, unlike each other and the recording
        run("tap select_filter", "item horizontal_list_view 2");
        assertTrue(info.getFilter() instanceof PopArtFilter);
        // The preview is read only after the filtered image is ready; otherwise it could still be
        // the unfiltered frame.
        waitFor(this, info::isImageFilterApplied);
        int[] popArtPreview = pixels(preview());
        run("item horizontal_list_view 7");
        assertTrue(info.getFilter() instanceof WarmFilter);
        waitFor(this, info::isImageFilterApplied);
        int[] warmPreview = pixels(preview());
        run("tap button_done");
        waitFor(this, info::isVideoFilterApplied);
        int[] warmVideo = pixels(info.getVideoPath());
        // Switching back to pop art and confirming re-renders the video, so both filtered videos
        // can be compared.
        run("tap select_filter", "item horizontal_list_view 2", "tap button_done");
        waitFor(this, info::isVideoFilterApplied);
        int[] popArtVideo = pixels(info.getVideoPath());
        int[] frameImage = pixels(frame), originalVideo = pixels(original);
        // A mean difference above 10 out of 255 per channel counts as visibly different.
        assertTrue(difference(popArtPreview, frameImage) > 10 && difference(warmPreview, frameImage) > 10);
        assertTrue(difference(popArtPreview, warmPreview) > 10);
        assertTrue(difference(popArtVideo, originalVideo) > 10 && difference(warmVideo, originalVideo) > 10);
        assertTrue(difference(popArtVideo, warmVideo) > 10);

        // the fourth track (Easy Lemon, a 271 Hz tone) replaces the recording's sound
        run("tap select_track", "item horizontal_list_view 3", "tap button_done");
        assertTrue(info.getAudioPath(), info.getAudioPath().endsWith("Easy_Lemon.mp3"));
        waitFor(this, info::isAudioApplied);
        // The video's sound is now about 271 Hz rather than the recording's 440 Hz.
        assertEquals(271, frequency(info.getVideoPath()), 20);
        // Adding music leaves the filtered picture in place, so the video still differs from the
        // original.
        assertTrue(difference(pixels(info.getVideoPath()), originalVideo) > 10);

        screen = run("tap video_displaying_button_next");
        assertTrue(screen, screen.contains("VideoDescriptionFragment") && screen.contains("Select a category"));
    }

    @Test
    public void everyFilterChangesTheImageInItsOwnWay() throws Exception {
        File image = new File(mFolder.getRoot(), "gradient.png");
        // A two-colour gradient is used so that colour, tone and edge filters all have something
        // to change.
        ffmpeg("-f", "lavfi", "-i", "gradients=s=160x160:c0=0x3050a0:c1=0xe0c080:nb_colors=2:seed=1", "-frames:v", "1", image.getPath());
        int[] source = pixels(image.getPath());
        IFilter[] filters = FilterController.getFilters();
        int[][] filtered = new int[filters.length][];
        for (int i = 0; i < filters.length; i++) {
            File out = new File(mFolder.getRoot(), filters[i].getName() + ".png");
            // The flag is an array so that the anonymous handler can set it.
            final boolean[] done = {false};
            // as the app runs it: one filter chain through the command builder and FFmpegSync
            FFmpegSync.getInstance(mDevice.getApp()).execute(new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE)
                    .addInput(image.getPath()).addOutput(out.getPath()).addFilter(filters[i].getFFmpegFilter()).build(),
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            done[0] = true;
                        }
                    });
            // The flag is checked as soon as `execute` returns, so that call must already have run
            // the command to the end.
            assertTrue(filters[i].getFFmpegFilter(), done[0]);
            filtered[i] = pixels(out.getPath());
            assertTrue(filters[i].getName(), difference(filtered[i], source) > 2);
            // Compares each filter's output with every earlier one, so any two filters that look
            // alike fail.
            for (int j = 0; j < i; j++) {
                assertTrue(filters[i].getName() + " / " + filters[j].getName(), difference(filtered[i], filtered[j]) > 2);
            }
        }
    }

    @Test
    public void filterArgumentsKeepTheirDotsAndFiltersCompareBySettings() {
        Locale locale = Locale.getDefault();
        try {
            // A German locale writes decimals with a comma; the regex catches a number such as
            // "0,5" leaking into the filter string.
            Locale.setDefault(Locale.GERMANY);
            String warm = new WarmFilter().getFFmpegFilter();
            assertFalse(warm, warm.matches(".*\\d,\\d.*"));
        } finally {
            Locale.setDefault(locale);
        }
        // the edge-detecting pop art puts grey and sobel first
        assertTrue(new PopArtFilter(2f).getFFmpegFilter().startsWith("hue=s=0,sobel="));
        // Two nulls count as the same, null against a filter does not, and the same class differs
        // when its settings differ (the default pop art against 2f).
        assertTrue(FilterController.areFiltersSame(null, null));
        assertFalse(FilterController.areFiltersSame(new PopArtFilter(), null));
        assertTrue(FilterController.areFiltersSame(new PopArtFilter(), new PopArtFilter()));
        assertFalse(FilterController.areFiltersSame(new PopArtFilter(), new PopArtFilter(2f)));
        assertFalse(FilterController.areFiltersSame(new PopArtFilter(), new WarmFilter()));
    }

    @Test
    public void theCommandBuilderKeepsAFilterChainInOneArgument() {
        // The video build: the input with a space stays one argument, and `applyAudio` maps video
        // from input 0 and sound from input 1 and stops at the shorter one.
        String[] command = new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.VIDEO)
                .addInput("my clip.mp4").addInput("track.mp3").applyAudio(true)
                .addFilter("crop=480:480").addFilter("hue=s=0")
                .setAdditionalParams("-r", "15")
                .addOutput("out.mp4").build();

        // Both filters are joined with a comma into a single "-vf" argument, and the additional
        // params come after the codec settings.
        assertArrayEquals(new String[]{"-i", "my clip.mp4", "-i", "track.mp3", "-y", "-map", "0:0", "-map", "1:0", "-shortest",
                "-vf", "crop=480:480,hue=s=0", "-vcodec", "mpeg4", "-vb", "20M", "-r", "15", "-strict", "-2", "out.mp4"}, command);
        // The image build has no codec or bitrate arguments.
        assertArrayEquals(new String[]{"-i", "in.mp4", "-y", "-vf", "hue=s=0", "-strict", "-2", "out.png"},
                new FfmpegHelper.CmdBuilder(FfmpegHelper.Type.IMAGE).addInput("in.mp4").addFilter("hue=s=0")
                        .addOutput("out.png").build());
    }

    @Test
    public void aRecordingThatCannotBeReadIsReportedAsFailed() throws Exception {
        // the recorder was stopped at once: an empty file
        File recording = mFolder.newFile("video_tmp.mp4");
        // Starts at null so that a listener that was never called is told apart from one reporting
        // false.
        final Boolean[] result = {null};
        new ProcessCapturedVideoRunnable.Builder(mDevice.getApp()).setCameraSideSize(480).setCameraId(0)
                .setSourceVideoFilePath(recording).setTmpVideoFilePath(new File(mFolder.getRoot(), "video_tmp_2.mp4"))
                .setAudioStreamPath(new File(mFolder.getRoot(), "audio.aac")).setFramesFolder(mFolder.newFolder("frames"))
                .setListener(isSuccess -> result[0] = isSuccess).build().run();
        assertEquals(Boolean.FALSE, result[0]);
    }

    // ---- helpers

    /** The image the capture screens show the video with. */
    private static String preview() {
        // Reads the preview path from the shared `VideoProcessTask` instance.
        return VideoProcessTask.getInstance().getPreview();
    }

    /** On the camera screen: records a 3 s clip (640x480, a 440 Hz tone) and waits for the preview. */
    static String record(AppTest test, File folder) throws Exception {
        File clip = new File(folder, "clip.mp4");
        // A 3 s, 640x480 clip at 15 frames per second with a 440 Hz sine tone, trimmed to the
        // shorter stream.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x480:rate=15:duration=3", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", clip.getPath());
        // The first tap on the record button starts recording and the second stops it.
        test.run("camera " + clip, "tap record_button", "tap record_button");
        // Processing the recording runs in the background, so this waits for the preview screen.
        return waitFor(test, () -> test.mDevice.screen().contains("VideoPreviewFragment"));
    }

    /** Idles until the condition holds (processing runs in the background), and answers the screen. */
    static String waitFor(AppTest test, BooleanSupplier condition) throws Exception {
        // Gives up after 30 idle rounds without failing; callers assert on the result.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            test.run("idle");
        }
        return test.mDevice.screen();
    }

    static void ffmpeg(String... args) throws Exception {
        // Prepends "ffmpeg -v error -y" so that only errors are printed and existing outputs are
        // overwritten.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        // Error output is merged into the output stream and read fully before `waitFor`, so a full
        // pipe can't stall the process; the text becomes the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
    }

    private static byte[] decode(String... args) throws Exception {
        // There is no "-y" here because the output goes to stdout ("-").
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        // Error output is discarded so that stdout carries only the raw data.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = process.getInputStream().readAllBytes();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** The first picture of an image or video, 32x32 RGB. */
    static int[] pixels(String file) throws Exception {
        // Scaling to 32x32 in rgb24 gives 32 × 32 × 3 = 3072 bytes.
        byte[] raw = decode("-i", file, "-frames:v", "1", "-vf", "scale=32:32", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        int[] pixels = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            // Masking with 0xff turns Java's signed bytes into 0 to 255.
            pixels[i] = raw[i] & 0xff;
        }
        return pixels;
    }

    /** The mean difference of two pictures' channels, 0 to 255. */
    static double difference(int[] a, int[] b) {
        // Both pictures must have the same length; any two results of `pixels` do.
        assertEquals(a.length, b.length);
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        // For example, if every channel differs by 20, the sum is 20 × 3072 and the result is
        // 20.0.
        return (double) sum / a.length;
    }

    /** The pitch of a file's sound (a plain tone), from its zero crossings. */
    static double frequency(String file) throws Exception {
        // Decoded as mono signed 16-bit little-endian samples at 8000 Hz, with the video stream
        // dropped.
        ByteBuffer samples = ByteBuffer.wrap(decode("-i", file, "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le", "-"))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Each sample is 2 bytes.
        int count = samples.remaining() / 2, crossings = 0;
        short last = samples.getShort();
        for (int i = 1; i < count; i++) {
            short sample = samples.getShort();
            // A crossing is a change of sign; zero counts as non-negative.
            if ((sample < 0) != (last < 0)) {
                crossings++;
            }
            last = sample;
        }
        // A cycle has two crossings and the clip lasts count / 8000 s; for example, 3 s of 440 Hz
        // gives 24000 samples and about 2640 crossings, so 1320 / 3 = 440.
        return crossings / 2.0 / (count / 8000.0);
    }
}
