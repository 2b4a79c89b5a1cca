/*
 * Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg, writingminds
 * 0.3.x API) that FFmpegSync builds on: where the ffmpeg binary lives and how it
 * gets there. The app ships no binary, so the machine's own ffmpeg (first on PATH, else
 * /usr/bin/ffmpeg) is linked in at <filesDir>/ffmpeg; the machine's binary itself is never
 * returned, moved or changed.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

class FileUtils {

    private static final String FFMPEG_FILE_NAME = "ffmpeg";
    private static final String MACHINE_FFMPEG = "/usr/bin/ffmpeg";

    static String getFFmpeg(Context context) {
        return new File(context.getFilesDir(), FFMPEG_FILE_NAME).getAbsolutePath();
    }

    /**
     * The same path: the command runs through Runtime.exec(String[]), which takes no variables
     * in the path, and FFmpegSync passes none (null).
     */
    static String getFFmpeg(Context context, Map<String, String> environmentVars) {
        return getFFmpeg(context);
    }

    /**
     * Puts the machine's ffmpeg at <filesDir>/outputFileName as a symbolic link, replacing only
     * what is at that path. The asset named fileNameFromAssets is not shipped, so it is not read.
     */
    static boolean copyBinaryFromAssetsToData(Context context, String fileNameFromAssets, String outputFileName) {
        File machineFFmpeg = getMachineFFmpeg();
        if (machineFFmpeg == null) {
            Log.i("No ffmpeg on this machine, " + fileNameFromAssets + " not installed");
            return false;
        }
        File filesDir = context.getFilesDir();
        filesDir.mkdirs();
        Path target = new File(filesDir, outputFileName).toPath().toAbsolutePath().normalize();
        if (target.equals(machineFFmpeg.toPath().toAbsolutePath().normalize())) {
            return false;
        }
        try {
            Files.deleteIfExists(target);
            Files.createSymbolicLink(target, machineFFmpeg.toPath());
            Log.d(fileNameFromAssets + ": linked " + target + " -> " + machineFFmpeg);
            return true;
        } catch (IOException e) {
            Log.i("Could not link " + target + " to " + machineFFmpeg + ": " + e);
            return false;
        }
    }

    /**
     * Hex SHA-1 of the file's content, or null when it cannot be read.
     */
    static String SHA1(String file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sha1 = new StringBuilder();
            for (byte b : digest.digest()) {
                sha1.append(String.format("%02x", b & 0xff));
            }
            return sha1.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.i("Could not compute SHA-1 of " + file + ": " + e);
            return null;
        }
    }

    /**
     * The machine's ffmpeg: the first executable "ffmpeg" on PATH, else /usr/bin/ffmpeg;
     * null when there is none.
     */
    static File getMachineFFmpeg() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, FFMPEG_FILE_NAME);
                if (!dir.isEmpty() && candidate.isFile() && candidate.canExecute()) {
                    return candidate;
                }
            }
        }
        File fallback = new File(MACHINE_FFMPEG);
        return fallback.isFile() ? fallback : null;
    }
}
