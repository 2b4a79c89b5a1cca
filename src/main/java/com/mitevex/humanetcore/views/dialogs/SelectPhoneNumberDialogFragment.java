/*
 * Shows a non-cancelable list of a contact's phone numbers and reports the tapped one to the host
 * activity. newInstance packs the name and the number list into the arguments, and onAttach takes
 * the activity as the NumberSelectedListener. onCreateDialog builds the list from the arguments,
 * and a tap sends the name and number to the listener and closes the dialog.
 */
package com.mitevex.humanetcore.views.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.mitevex.humanetcore.events.NumberSelectedListener;

import java.util.ArrayList;

public class SelectPhoneNumberDialogFragment extends DialogFragment {

    NumberSelectedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NumberSelectedListener; any other activity makes this
        // cast throw ClassCastException on attach.
        mListener = (NumberSelectedListener) activity;
    }

    public static SelectPhoneNumberDialogFragment newInstance(String name, ArrayList<String> phones) {
        SelectPhoneNumberDialogFragment fragment = new SelectPhoneNumberDialogFragment();
        Bundle args = new Bundle(1);
        args.putSerializable("phones", phones);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the only way out is to pick a number.
        setCancelable(false);
        final ArrayList<String> phones = (ArrayList) getArguments().getSerializable("phones");
        final String name = getArguments().getString("name");
        // Items keep the list order, so the click index i maps straight back to the same number in
        // phones.
        final String[] items = phones.toArray(new String[phones.size()]);

        return new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String number = items[i];
                        // The "name" argument holds the contact's name passed to newInstance. It is sent
                        // back together with the chosen number.
                        mListener.onNumberSelected(getArguments().getString("name"), number);
                        dismiss();
                    }
                })
                .setTitle(name)
                .show();
    }
}
