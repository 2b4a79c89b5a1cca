/*
 * Looks up R.id.toolbar in the activity's current layout, so setContentView must run first, then
 * installs it as the support action bar and returns it.
 */
package com.mitevex.humanetcore.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.mitevex.humanetcore.R;

/**
 * Makes the layout's R.id.toolbar the activity's action bar.
 */
public class ToolbarHelper {

    public static Toolbar createToolbar(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }
}
