/*
 * Keeps the device's Firebase messaging token in preferences under "fcm_token". It is written each
 * time Firebase reports a refreshed token, and getFcmToken returns the saved copy, asking Firebase
 * directly when nothing is saved yet.
 */
package com.mitevex.humanetcore.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mitevex.humanetcore.utils.PrefHelper;

/**
 * Stores the FCM token in preferences whenever it is refreshed.
 */
public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        PrefHelper.setStringPref("fcm_token", refreshedToken);
        Log.d("FCM", "Refreshed token: " + refreshedToken);
    }

    /**
     * Prefers the saved token and falls back to Firebase when the key is unset. Either result is
     * written back, so a fallback value is saved for later calls.
     */
    public static String getFcmToken() {
        String token = PrefHelper.getStringPref("fcm_token");
        if (token == null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        PrefHelper.setStringPref("fcm_token", token);
        return token;
    }
}
