/*
 * Stand-in for the Firebase Cloud Messaging service (pre-18 API): a plain Service whose
 * onMessageReceived(RemoteMessage) the host calls to deliver a data message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
