/*
 * Wraps the platform progress dialog as an indeterminate spinner. show and dismiss check isShowing
 * first, so repeated calls do nothing. setTitle sets the dialog's message. isDismissed is true
 * whenever the dialog is not showing, including before the first show.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.content.Context;

/**
 * A spinner dialog with a title; dismiss is safe when it is not showing.
 */
public class ProgressDialog {

    private final android.app.ProgressDialog mDialog;

    public ProgressDialog(Context context) {
        mDialog = new android.app.ProgressDialog(context);
        mDialog.setIndeterminate(true);
    }

    public void setTitle(int titleResId) {
        setTitle(mDialog.getContext().getString(titleResId));
    }

    public void setTitle(String title) {
        mDialog.setMessage(title);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isDismissed() {
        return !mDialog.isShowing();
    }
}
