package com.valbetec.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The device's camera and media decoding, for the device stand-in. Under Robolectric there is no
 * camera, the recorder writes nothing and the media framework decodes nothing: a back camera is
 * registered with the camera shadows, the recorder writes the clip named by "camera FILE" when it
 * stops, and players and retrievers read durations and frames of the real file through the
 * machine's ffmpeg. The two shadows below are named in robolectric.properties.
 */
public final class DeviceMedia {

    /**
     * The recording sizes the back camera offers.
     */
    private static final int[][] VIDEO_SIZES = {{1280, 720}, {640, 480}, {320, 240}};

    /**
     * What the camera films next: the clip given by "camera FILE", or null.
     */
    static volatile File sNextRecording;

    private DeviceMedia() {
    }

    /**
     * Registers the phone's back camera (id "0") and lets media players find their files'
     * durations.
     */
    static void install(Context context) {
        sNextRecording = null;
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streamConfigurationMap());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            long duration = durationMs(source(dataSource));
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
        });
    }

    /**
     * The outputs a camera HAL lists: the recorder's (implementation defined) format at each size.
     */
    private static StreamConfigurationMap streamConfigurationMap() {
        StreamConfiguration[] configurations = new StreamConfiguration[VIDEO_SIZES.length * 2];
        StreamConfigurationDuration[] durations = new StreamConfigurationDuration[configurations.length];
        for (int i = 0; i < VIDEO_SIZES.length; i++) {
            int width = VIDEO_SIZES[i][0], height = VIDEO_SIZES[i][1];
            configurations[2 * i] = new StreamConfiguration(ImageFormat.PRIVATE, width, height, false);
            configurations[2 * i + 1] = new StreamConfiguration(ImageFormat.YUV_420_888, width, height, false);
            durations[2 * i] = new StreamConfigurationDuration(ImageFormat.PRIVATE, width, height, 33_333_333L);
            durations[2 * i + 1] = new StreamConfigurationDuration(ImageFormat.YUV_420_888, width, height, 33_333_333L);
        }
        return new StreamConfigurationMap(configurations, durations, new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false);
    }

    /**
     * The screen's compositor: a texture view that is shown gets its surface, as a hardware
     * window gives it on its first draw, and its listener hears of it.
     */
    static void attachTextures(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (!texture.isAvailable() && texture.isAttachedToWindow() && texture.getWidth() > 0) {
                SurfaceTexture surface = new SurfaceTexture(false);
                surface.setDefaultBufferSize(texture.getWidth(), texture.getHeight());
                texture.setSurfaceTexture(surface);
                if (texture.getSurfaceTextureListener() != null) {
                    texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                attachTextures(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // ---- the machine's ffmpeg

    /**
     * Runs ffmpeg or ffprobe and answers its standard output, or null when it fails.
     */
    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? out : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * The length of a media file or address in milliseconds, -1 when it can't be read.
     */
    static long durationMs(String source) {
        String out = source == null ? null : run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", source);
        try {
            return out == null ? -1 : Math.round(Double.parseDouble(out.trim()) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A path or address a player or retriever was given.
     */
    private static String source(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String source = (String) field.get(dataSource);
            return source.startsWith("file://") ? source.substring("file://".length()) : source;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The camera's recorder: when a recording stops, the clip the camera filmed is in the output
     * file, at the size the app asked for, with its sound.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {

        @Implementation
        @Override
        protected void stop() {
            boolean recording = getState() == STATE_RECORDING;
            super.stop();
            File clip = sNextRecording;
            if (recording && clip != null && getOutputPath() != null) {
                List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-i", clip.getAbsolutePath()));
                if (getVideoWidth() > 0 && getVideoHeight() > 0) {
                    command.addAll(Arrays.asList("-vf", String.format(Locale.US, "scale=%d:%d,setsar=1", getVideoWidth(), getVideoHeight())));
                }
                command.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "mp4", getOutputPath()));
                if (run(command.toArray(new String[0])) == null) {
                    throw new IllegalStateException("the camera could not record " + clip);
                }
            }
        }
    }

    /**
     * The retriever decodes the real file: its duration and size, and a frame at any time.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {

        private String mPath;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            mPath = path;
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            if (mPath != null && new File(mPath).isFile()) {
                String entry;
                switch (keyCode) {
                    case MediaMetadataRetriever.METADATA_KEY_DURATION:
                        long duration = durationMs(mPath);
                        return duration < 0 ? null : String.valueOf(duration);
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                        entry = "width";
                        break;
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                        entry = "height";
                        break;
                    default:
                        return super.extractMetadata(keyCode);
                }
                String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=" + entry,
                        "-of", "default=noprint_wrappers=1:nokey=1", mPath);
                return out == null ? null : out.trim();
            }
            return super.extractMetadata(keyCode);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            if (mPath == null || !new File(mPath).isFile()) {
                return super.getFrameAtTime(timeUs, option);
            }
            try {
                File frame = File.createTempFile("frame", ".png");
                try {
                    String done = run("ffmpeg", "-v", "error", "-y", "-ss", String.format(Locale.US, "%.6f", timeUs / 1e6),
                            "-i", mPath, "-frames:v", "1", "-f", "image2", "-c:v", "png", frame.getAbsolutePath());
                    BufferedImage image = done == null || frame.length() == 0 ? null : ImageIO.read(frame);
                    if (image == null) {
                        return null;
                    }
                    // built from its pixels, so that it holds the picture in either graphics mode
                    int width = image.getWidth(), height = image.getHeight();
                    return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
                } finally {
                    frame.delete();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }
}
