/*
 * Stand-in for the Firebase instance-id service (pre-18 API): a plain Service whose
 * onTokenRefresh() the host calls after FirebaseInstanceId.setToken gave a new token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
