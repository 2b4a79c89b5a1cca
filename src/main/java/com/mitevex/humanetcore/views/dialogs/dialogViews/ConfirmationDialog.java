/*
 * Asks the user to confirm an action and, on confirmation, runs caller-supplied callbacks. The
 * caller sets the text and two runnables through setters. onCreateView shows the text and wires
 * the buttons: close just dismisses, and confirm runs the callbacks and then dismisses.
 */
package com.mitevex.humanetcore.views.dialogs.dialogViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.views.widgets.ShadowImageButton;

public class ConfirmationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * These are plain fields, not arguments. The text is read once in onCreateView, so setting it
     * later has no effect, while the runnables are read at confirm time.
     */
    private Runnable mButtonStateRunnable;
    private Runnable mPayRunnable;
    private String mConfirmationText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View child = getView();

        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_No_Border)
                .setView(child)
                .setCancelable(true)
                .create();
        // Created but not shown: the fragment puts its view in and shows the dialog as it starts.
        dialog.create();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_confirmation, container, false);

        ShadowImageButton close = (ShadowImageButton) v.findViewById(R.id.btn_close);
        ShadowImageButton confirm = (ShadowImageButton) v.findViewById(R.id.btn_confirm);

        // Without text, the layout's own text stays in place.
        if (mConfirmationText != null) {
            TextView text = (TextView) v.findViewById(R.id.confirmationText);
            text.setText(mConfirmationText);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callbacks run before dismiss, while the dialog is still attached.
                executeRunnables();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    public void setConfirmationText(String text){
        mConfirmationText = text;
    }

    public void setButtonStateRunnable(Runnable runnable) {
        mButtonStateRunnable = runnable;
    }

    public void setPayRunnable(Runnable runnable) {
        mPayRunnable = runnable;
    }

    /**
     * Runs the button-state callback before the payment callback; either may be null and is then
     * skipped.
     */
    private void executeRunnables() {
        if(mButtonStateRunnable != null) {
            mButtonStateRunnable.run();
        }

        if(mPayRunnable != null) {
            mPayRunnable.run();
        }
    }

    public static class Builder {

        public Builder() {

        }

        /**
         * Returns a bare dialog; the text and callbacks still have to be set through the setters.
         */
        public ConfirmationDialog build() {
            return new ConfirmationDialog();
        }
    }
}
