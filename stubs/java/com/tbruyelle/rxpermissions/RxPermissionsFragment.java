/*
 * Stand-in for RxPermissions 1 (com.tbruyelle.rxpermissions): the headless fragment that makes
 * the runtime-permission request for RxPermissions and receives its result.
 */
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private ReplaySubject<Boolean> mSubject;

    public RxPermissionsFragment() {
    }

    Observable<Boolean> request(String[] permissions) {
        // the answer may come back before the caller subscribes: it is kept for that subscriber
        ReplaySubject<Boolean> subject = ReplaySubject.create();
        mSubject = subject;
        requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || mSubject == null) {
            return;
        }
        // An empty result means the request was cancelled, which counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        ReplaySubject<Boolean> subject = mSubject;
        mSubject = null;
        subject.onNext(granted);
        subject.onCompleted();
    }
}
