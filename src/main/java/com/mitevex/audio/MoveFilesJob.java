/*
 * Copies every file in the app's "music" asset folder into a music directory on a separate thread,
 * so the caller is not blocked. The static run starts a new job, and the instance run does the
 * copying. Spaces in asset names become underscores, giving the paths that AudioLoader builds. A
 * file that already exists in the target is skipped, so repeated runs copy only what is missing.
 */
package com.mitevex.audio;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MoveFilesJob extends Thread {

    private File mMusicDirectory;
    private Context mContext;

    public MoveFilesJob(Context context, File musicDirectory) {
        mContext = context;
        mMusicDirectory = musicDirectory;
    }

    /**
     * Static overload; it does not override Thread.run, so callers use it to create and start a
     * job in one call.
     */
    public static void run(Context context, File sound_src_path) {
        new MoveFilesJob(context, sound_src_path).start();
    }

    public void run() {
        AssetManager am;
        //create the music folder if it does not exist
        mMusicDirectory.mkdirs();
        am = mContext.getAssets();
        try {
            final String[] FileList = am.list("music");
            for (String fileName : FileList) {
                File file = new File(mMusicDirectory, fileName.replaceAll(" ", "_"));
                if (!file.exists()) {
                    InputStream in = mContext.getAssets().open("music" + File.separator + fileName);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read;
                    // InputStream.read returns -1 at end of stream, which ends the loop; each
                    // chunk is at most 1024 bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.flush();
                    out.close();
                }
            }
        } catch (IOException err) {
            // An IOException ends the whole loop, so files after the failing one are not copied in
            // this run.
            err.printStackTrace();
        }
    }
}
