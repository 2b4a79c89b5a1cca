/*
 * Runs on its own thread and stamps a video with the current time. It copies the video and image
 * files into the upload directory, naming them by that time, and inserts the video into the upload
 * table. When the app is not in offline mode, it may set the pet id and then waits up to about
 * sixty seconds for an attached location watcher. After that it starts an upload request keyed by
 * the new row id. A watcher must be attached with setLocationWatcher before start() for the wait
 * to happen. The watcher ends the wait early by calling onGotLocation.
 */
package com.mitevex.humanetcore.jobs;

import android.content.ContentValues;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.VideoUploadRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.VideoInfo;
import com.mitevex.humanetcore.utils.FilePathHelper;
import com.mitevex.humanetcore.utils.LocationWatcher;
import com.mitevex.humanetcore.utils.NetworkUtil;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class SaveVideoToUploadJob extends Thread implements LocationWatcher.GetLocationListener {

    /**
     * Volatile because onGotLocation clears it from the watcher's side while run polls it on this
     * thread.
     */
    @Nullable
    private volatile LocationWatcher mLocationWatcher = null;
    @NonNull
    private final VideoInfo mVideoInfo;
    /**
     * Zero means no pet was given, and run then leaves the video's own pet id unchanged.
     */
    private int mPetId;

    public SaveVideoToUploadJob(@NonNull VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public SaveVideoToUploadJob(@NonNull VideoInfo videoInfo, int petId) {
        this(videoInfo);
        mPetId = petId;
    }

    @Override
    public void run() {
        // The timestamp doubles as the base file name: a value of 1700000000000 yields
        // 1700000000000.mp4 and 1700000000000.png.
        mVideoInfo.setCreated(System.currentTimeMillis());


        File from = new File(mVideoInfo.getVideoPath());
        File fromImage = new File(mVideoInfo.getImagePath());
        File to = new File(FilePathHelper.getUploadDirectory(), mVideoInfo.getCreated() + ".mp4");
        File toImage = new File(FilePathHelper.getUploadDirectory(), mVideoInfo.getCreated() + ".png");
        try {
            FileUtils.copyFile(from, to);
            FileUtils.copyFile(fromImage, toImage);
        } catch (IOException e) {
            Log.e(SaveVideoToUploadJob.class.getSimpleName(), "IOException", e);
            // without its files the video is neither recorded nor queued
            return;
        }

        // The paths switch to the copies only after both copies have succeeded, so the inserted
        // row points into the upload directory.
        mVideoInfo.setVideoPath(to.getAbsolutePath());
        mVideoInfo.setImagePath(toImage.getAbsolutePath());

        // The values are taken here, before the pet id and local id are set below, so those later
        // changes reach only the in-memory object.
        ContentValues cv = mVideoInfo.toContentValues();
        Uri uri = App.getInstance().getContentResolver().insert(ContentDescriptor.VideosUpload.URI, cv);

        // In offline mode the row is inserted but no request is started from here.
        if (!NetworkUtil.isOfflineMode(App.getInstance())) {
            // The new row's id is the last path segment of the URI returned by insert.
            int localId = Integer.parseInt(uri.getLastPathSegment());

            if (mPetId != 0)
                mVideoInfo.setPetId(mPetId);

            // The watcher receives this same VideoInfo with its local id, so it can tie the
            // location it finds to this row.
            if (mLocationWatcher != null) {
                mVideoInfo.setLocalId(localId);
                mLocationWatcher.setVideoInfo(mVideoInfo);
                waitForLocation();
            }

            syncVideo(mVideoInfo, localId);
        }
    }

    /**
     * Polls once per second, up to 60 tries, until onGotLocation nulls the field. An interrupted
     * sleep is swallowed and still counts as a try. If the field is still set at the end, the wait
     * timed out and the watcher is disposed.
     */
    private void waitForLocation() {
        int tryCount = 0;
        while (mLocationWatcher != null && tryCount < 60) {
            try {
                sleep(1000);
            } catch (InterruptedException ignored) {}
            tryCount++;
        }

        // The field is read once into a local so that a concurrent onGotLocation cannot null it
        // between the check and dispose.
        LocationWatcher locationWatcher = mLocationWatcher;
        if (locationWatcher != null) {
            locationWatcher.dispose();
        }
    }

    /**
     * Registers this job as the watcher's listener. Passing null only clears the field and never
     * touches the earlier watcher.
     */
    public void setLocationWatcher(@Nullable LocationWatcher locationWatcher) {
        mLocationWatcher = locationWatcher;
        if (locationWatcher != null) {
            locationWatcher.setGetLocationListener(this);
        }
    }

    @Override
    public final void onGotLocation() {
        // Clearing the field ends the loop in waitForLocation and skips the dispose there.
        mLocationWatcher = null;
    }

    /**
     * The request goes through the app-wide SpiceManager, and SimpleRequestListener handles the
     * result.
     */
    private void syncVideo(VideoInfo videoInfo, int localId) {
        VideoUploadRequest request = new VideoUploadRequest(localId, videoInfo.getPetId());
        // The cache key is the local id, the same key UploadVideoJob uses for this row; one second is
        // the cache expiry passed to RoboSpice.
        App.getSpiceManager().execute(request, String.valueOf(localId), DurationInMillis.ONE_SECOND, new SimpleRequestListener());
    }

}
