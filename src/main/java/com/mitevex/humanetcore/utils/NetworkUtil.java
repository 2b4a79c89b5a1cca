/*
 * Reports offline when there is no connectivity service, no active network, or an active network
 * that is not connected; the no-argument form checks through the App instance.
 */
package com.mitevex.humanetcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitevex.humanetcore.App;

/**
 * Tells whether the device has no connected network.
 */
public class NetworkUtil {

    public static boolean isOfflineMode() {
        return isOfflineMode(App.getInstance());
    }

    public static boolean isOfflineMode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
