package com.mitevex.humanetcore.views.dialogs;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.activities.ContactsActivity;

import java.util.ArrayList;

/**
 * Asks which contact group to use, then runs the supplied task with the checked radio button's id.
 */
public class SelectContactsTypeDialog extends DialogFragment {
    public static String TAG = "SelectContactsTypeDialog";

    private int mSelectedGroup;

    private AsyncTask<Integer, Void, ArrayList<ContactsActivity.Group>> mTask;

    /**
     * The task is kept only in a field, not in the arguments, so a dialog made again without it
     * closes itself.
     */
    public static SelectContactsTypeDialog newInstance(AsyncTask<Integer, Void, ArrayList<ContactsActivity.Group>> task) {
        SelectContactsTypeDialog dialog = new SelectContactsTypeDialog();
        dialog.mTask = task;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_No_Border);
        // Made again by the system (the screen turned, the process restored), the dialog has lost
        // its task; the recreated activity shows a new one, so this one goes.
        if (mTask == null) {
            dismiss();
        }
    }

    @Override
    public Dialog getDialog() {
        // Every call to getDialog() forces the dialog to be non-cancelable.
        Dialog dialog = super.getDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_contact_group, container, false);

        RadioGroup group = ((RadioGroup) view.findViewById(R.id.group_share));

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mSelectedGroup = checkedId;
            }
        });

        view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask can execute only once. The dialog closes right after starting it.
                mTask.execute(mSelectedGroup);
                SelectContactsTypeDialog.this.dismiss();
            }
        });

        // Must follow setting the listener: check() fires it, so mSelectedGroup already holds
        // rb_fav before Next is pressed.
        group.check(R.id.rb_fav);
        setCancelable(false);

        return view;
    }
}
