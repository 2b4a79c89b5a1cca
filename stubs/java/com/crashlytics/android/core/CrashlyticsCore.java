/*
 * Stand-in for the Crashlytics core kit (Crashlytics.getInstance().core): the user and the
 * exceptions it is given go to android.util.Log only.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    private String mUserIdentifier;
    private String mUserName;

    public void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception (user " + mUserIdentifier + ", " + mUserName + ")", throwable);
    }

    public void setUserIdentifier(String identifier) {
        mUserIdentifier = identifier;
        Log.i(TAG, "User identifier: " + identifier);
    }

    public void setUserName(String name) {
        mUserName = name;
        Log.i(TAG, "User name: " + name);
    }
}
