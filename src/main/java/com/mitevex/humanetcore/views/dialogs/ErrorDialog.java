/*
 * Support DialogFragment that shows an error message under a fixed title, with one OK button that
 * dismisses it.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static ErrorDialog newInstance(int code, String message) {
        ErrorDialog dialog = new ErrorDialog();
        // The code and message go in the arguments Bundle, which the fragment keeps when the
        // system recreates it; only the message is shown.
        Bundle args = new Bundle(2);
        args.putInt("code", code);
        args.putString("msg", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setNeutralButton(android.R.string.ok, this)
                .setMessage(getArguments().getString("msg"))
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }
}
