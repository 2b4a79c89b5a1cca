/*
 * Starts the video upload job whenever a broadcast arrives and the app is not in offline mode, as
 * NetworkUtil reports it.
 */
package com.mitevex.humanetcore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitevex.humanetcore.jobs.UploadVideoJob;
import com.mitevex.humanetcore.utils.NetworkUtil;

public abstract class InternetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtil.isOfflineMode(context)) {
            UploadVideoJob.startUploader();
        }
    }

}
