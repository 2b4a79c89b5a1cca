/*
 * Stand-in for RxPermissions 1 (com.tbruyelle.rxpermissions, over RxJava 1): asks the
 * activity's own runtime-permission request and emits whether every permission was granted.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    /**
     * A new instance for the given context (an activity for requests), so no activity is held
     * past its life.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits true at once when all are granted. Otherwise the request goes to the activity through
     * a headless fragment and the answer comes when the user (or the host) replies; a context that
     * is not a FragmentActivity cannot ask, so it emits false.
     */
    public Observable<Boolean> request(String... permissions) {
        if (isGranted(permissions)) {
            return Observable.just(true);
        }
        if (!(mContext instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permissions);
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
