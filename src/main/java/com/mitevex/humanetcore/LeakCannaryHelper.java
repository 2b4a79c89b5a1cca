/*
 * Installs LeakCanary and watches objects only if App.DEBUG was true when this class loaded. watch
 * relies on init having run first so that the watcher exists.
 */
package com.mitevex.humanetcore;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class LeakCannaryHelper {
    public static final boolean ENABLED = App.DEBUG;
    private static RefWatcher sRefWatcher;

    public static void init(Application application) {
        if (ENABLED) {
            sRefWatcher = LeakCanary.install(application);
        }
    }

    public static void watch(Object o) {
        if (ENABLED) {
            sRefWatcher.watch(o);
        }
    }

}
