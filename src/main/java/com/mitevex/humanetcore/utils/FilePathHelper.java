/*
 * Builds the file and directory locations used for temporary media, caches, video frames, filter
 * previews and uploads. Most locations sit under getCacheDir(), which prefers app-specific
 * external storage and falls back to the internal files directory. The grimace and gif paths use
 * the internal files and cache directories directly and do not create them. Most methods that
 * return a directory call mkdirs on every call, but getAudioDirectory, getFilterFolder and the
 * grimace and gif paths do not. Temporary files have fixed names, so every caller of the same
 * method shares one path.
 */
package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.mitevex.humanetcore.App;

import java.io.File;

public class FilePathHelper {

    public static File getCacheDir() {
        Context context = App.getInstance();
        // getExternalFilesDir returns null when external storage is unavailable, which the check
        // below covers.
        File file = context.getExternalFilesDir(null); // сохраняем кэш во внешнее хранилище
        if (file == null || !file.exists()) {
            // если внешнее хранилище недопустимо то храним во внутреннем
            file = context.getFilesDir();
        }

        // The result of mkdirs is ignored, so if creation fails the returned File still names a
        // missing directory.
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public static File getGrimacesPath() {
        // The trailing slash from the concatenation is dropped by File, giving the directory
        // itself.
        return new File(App.getInstance().getFilesDir() + "/grimaces/");
    }

    public static File getGifsPath() {
        return new File(App.getInstance().getFilesDir() + "/gifs/");
    }

    public static File getGifsCachePath() {
        return new File(App.getInstance().getCacheDir() + "/gifsCache/");
    }

    public static File getGrimaceFile(String pathLink) {
        // Only the bare name is taken from getGrimaceFileName and resolved under the grimaces
        // directory.
        return new File(getGrimacesPath(), getGrimaceFileName(pathLink).getName());
    }

    public static File getGrimaceFileName(String pathLink) {
        // The name is the link's hashCode with the minus sign stripped, so a hash of -12345 and a
        // hash of 12345 both give "12345".
        String fileName = String.valueOf(pathLink.hashCode()).replace("-", "");
        // Returns a relative File that holds only a name, so callers resolve it against a
        // directory themselves.
        return new File(fileName + ".png");
    }

    public static File getGifFileName(String pathLink) {
        String fileName = String.valueOf(pathLink.hashCode()).replace("-", "");
        return new File(fileName + ".gif");
    }

    /**
     * Each call returns the same path, so two operations using this file at the same time
     * overwrite each other's data.
     */
    public static File getGifTmpFile() {
        return new File(getCacheDir(), "gif_tmp.gif");
    }

    public static File getAudioTmpFile() {
        return new File(getCacheDir(), "audio_tmp.mp3");
    }

    public static File getVideoTmpFile() {
        return new File(getCacheDir(), "video_tmp.mp4");
    }

    public static File getImageTmpFile() {
        return new File(getCacheDir(), "image_tmp.png");
    }

    public static File getVideoTmpFile2() {
        return new File(getCacheDir(), "video_tmp_2.mp4");
    }

    public static File getVideoTmpFile3() {
        return new File(getCacheDir(), "video_tmp_3.mp4");
    }

    public static String getVideoFrameImagePath(int index) {
        return getVideoFrameImage(index).getAbsolutePath();
    }

    public static File getVideoFrameImage(int index) {
        File dir = getVideoFrameFolder();

        // For example, index 3 gives frame3.png inside the frames folder, which
        // getVideoFrameFolder creates if needed.
        return new File(dir, String.format("frame%d.png", index));
    }

    public static File getVideoPreviewImage() {
        File dir = getCacheDir();

        return new File(dir, "video_preview.png");
    }

    public static File getVideoPreviewImageSmall() {
        File dir = getCacheDir();

        return new File(dir, "video_preview_small.png");
    }

    public static String getVideoPreviewImagePath() {
        return getVideoPreviewImage().getAbsolutePath();
    }

    public static String getGameVideoImagePath(@NonNull String videoUrl) {
        File dir = getVideoCacheDirectory();
        // For example, a videoUrl of "/videos/clip-01.mp4" becomes clip01.png inside videoCache.
        return new File(dir, getFileName(videoUrl) + ".png").getAbsolutePath();
    }

    public static String getVideoPreviewImageSmallPath() {
        return getVideoPreviewImageSmall().getAbsolutePath();
    }

    public static File getVideoFilteredImagePreviewFolder() {
        File dir = new File(getCacheDir(), "filters");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getFilteredImagePreview(String name) {
        return new File(getVideoFilteredImagePreviewFolder(), name + ".png");
    }

    public static File getAudioStreamFile() {
        return new File(getCacheDir(), "audio_tmp_2.aac");
    }

    public static File getVideoFrameFolder() {
        File dir = new File(getCacheDir(), "frames");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getFilterFolder() {
        // Only the parent frames folder is created here; the filters subfolder itself is left to
        // the caller.
        return new File(getVideoFrameFolder(), "filters");
    }

    public static File getGrimaceTempFolder() {
        File dir = new File(getCacheDir(), "grimaces");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getVideoCacheDirectory() {
        File dir = new File(getCacheDir(), "videoCache");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getVideoTmpCacheDirectory() {
        File dir = new File(getCacheDir(), "videoTmpCache");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getGifCacheDirectory() {
        File dir = new File(getCacheDir(), "gifCache");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getGifTmpCacheDirectory() {
        File dir = new File(getCacheDir(), "gifTmpCache");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getUploadDirectory() {
        File dir = new File(getCacheDir(), "upload");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    public static File getAudioDirectory() {
        File dir = getCacheDir();
        // The music directory is not created here.
        return new File(dir, "music");
    }

    public static String getFileName(@NonNull String url) {
        // Takes the last path segment, drops the part from its last dot onward, and strips every
        // non-alphanumeric character. For example, "/a/my-clip.v2.mp4" becomes "myclipv2".
        final int lastDot = url.lastIndexOf(".");
        final int lastSlash = url.lastIndexOf("/") + 1;
        // A dot counts only when it lies after the last slash, so dots in directory names are
        // ignored. When there is no such dot, the whole segment, query included, is kept:
        // "/a/file?x=1" becomes "filex1".
        if (lastDot > lastSlash) {
            return url.substring(lastSlash, lastDot).replaceAll("[^A-Za-z0-9]", "");
        } else {
            return url.substring(lastSlash).replaceAll("[^A-Za-z0-9]", "");
        }
    }

    public static String getVideoFileName(@NonNull String url) {
        // The extension is the last path segment's, from its last dot on, without a query; a
        // segment without a dot has none.
        String path = url.replaceFirst("[?#].*", "");
        final int lastDot = path.lastIndexOf(".");
        // For example, "/v/clip.mp4?t=1" gives the extension ".mp4", while getFileName still
        // receives the full url and returns "clipmp4t1", so the result is "clipmp4t1.mp4".
        String extension = lastDot > path.lastIndexOf("/") ? path.substring(lastDot) : "";
        return getFileName(url) + extension;
    }
}
