/*
 * Starts a minimum-priority thread that reads every upload row flagged to_upload = 1, oldest
 * first. For each row it queues a low-priority upload request with that row's local id and pet id.
 * The entry point is startUploader.
 */
package com.mitevex.humanetcore.jobs;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.video.VideoUploadRequest;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.request.SpiceRequest;

public class UploadVideoJob extends Thread {

    public static void startUploader() {
        UploadVideoJob uploadVideoJob = new UploadVideoJob();
        uploadVideoJob.setPriority(Thread.MIN_PRIORITY);
        uploadVideoJob.start();
    }

    @Override
    public void run() {
        // Requests are queued in created_at order, but the SpiceManager decides when each one runs
        // and finishes.
        Cursor cursor = App.getInstance().getContentResolver()
                .query(ContentDescriptor.VideosUpload.URI, null,
                        "to_upload = 1", null,
                        "created_at ASC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // BaseColumns._ID is the same local id that SaveVideoToUploadJob uses as its cache
                // key.
                int localId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                int petId = cursor.getInt(cursor.getColumnIndex("id_pet"));

                VideoUploadRequest request = new VideoUploadRequest(localId, petId);
                request.setPriority(SpiceRequest.PRIORITY_LOW);
                // ALWAYS_EXPIRED means no cached result is reused, so each queued request does the
                // upload again.
                App.getSpiceManager().execute(request, String.valueOf(localId), DurationInMillis.ALWAYS_EXPIRED, new SimpleRequestListener());
            } while (cursor.moveToNext());
            cursor.close();

        }
    }

}
