/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android): keeps the kits it is started with and
 * writes its set-up to android.util.Log; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric sSingleton;

    private final Context mContext;
    private final Kit[] mKits;
    private final boolean mDebuggable;

    private Fabric(Context context, Kit[] kits, boolean debuggable) {
        mContext = context;
        mKits = kits;
        mDebuggable = debuggable;
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (sSingleton == null) {
            sSingleton = fabric;
            for (Kit kit : fabric.mKits) {
                Log.i(TAG, "Initializing " + kit.getClass().getName() + " for "
                        + fabric.mContext.getPackageName() + ", debuggable " + fabric.mDebuggable);
            }
        }
        return sSingleton;
    }

    /**
     * The started kit of the given class, or null when Fabric was not started with one.
     */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (sSingleton == null) {
            return null;
        }
        for (Kit kit : sSingleton.mKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {

        private final Context mContext;
        private Kit[] mKits = new Kit[0];
        private boolean mDebuggable;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder kits(Kit... kits) {
            mKits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, mKits, mDebuggable);
        }
    }
}
