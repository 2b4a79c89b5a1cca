/*
 * Stand-in for the Crashlytics kit (Fabric crash reports): reports go to android.util.Log only.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public final CrashlyticsCore core;

    public Crashlytics() {
        core = new CrashlyticsCore();
    }

    /**
     * The kit Fabric was started with; null when Fabric.with was not called.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}
