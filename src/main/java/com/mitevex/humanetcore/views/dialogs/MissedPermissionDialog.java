package com.mitevex.humanetcore.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.mitevex.humanetcore.R;

/**
 * Tells the user that the screen cannot work without access to the contacts. The caller's listener
 * runs on the only button; the dialog cannot be cancelled, so that button is the way out.
 */
public class MissedPermissionDialog {

    public static void show(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.missed_permission_contacts)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .show();
    }
}
