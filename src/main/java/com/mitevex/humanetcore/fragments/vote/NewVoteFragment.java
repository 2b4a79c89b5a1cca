/*
 * Lets the user create a poll from a question and two or three answer options, and sends it to the
 * server. The save button reads the inputs, validates them, builds the option list and submits one
 * AddVoteRequest while a loader is shown.
 */
package com.mitevex.humanetcore.fragments.vote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.vote.AddVoteRequest;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

public class NewVoteFragment extends BaseTitledFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_vote, container, false);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            saveNewVote();
        }
    }

    private void saveNewVote() {
        View view = getView();
        // Nothing is saved when the fragment has no view to read the inputs from.
        if (view == null) {
            return;
        }

        EditText newVote = (EditText) view.findViewById(R.id.new_vote);
        EditText newOption1 = (EditText) view.findViewById(R.id.new_option_1);
        EditText newOption2 = (EditText) view.findViewById(R.id.new_option_2);
        EditText newOption3 = (EditText) view.findViewById(R.id.new_option_3);

        // The non-short-circuit & validates every required field, so all empty ones show their
        // errors at once rather than only the first.
        boolean isValidate = validateField(newVote) & validateField(newOption1) & validateField(newOption2);
        if (!isValidate) {
            return;
        }

        String question = newVote.getText().toString();
        List<String> options = new ArrayList<>();
        options.add(newOption1.getText().toString());
        options.add(newOption2.getText().toString());
        // The third option is optional and is added only when non-empty, so the request carries
        // two or three options. A filled third field with an empty second one still fails
        // validation.
        if (!TextUtils.isEmpty(newOption3.getText().toString())) {
            options.add(newOption3.getText().toString());
        }

        AnalyticsHelper.trackEvent(getActivity(), "Создание голосования");
        getLoader().show();
        // The loader is dismissed; once the server has saved the vote the screen steps back to the
        // previous one, else the input stays and the server's reason is shown.
        getSpiceManager().execute(new AddVoteRequest(question, options.toArray(new String[options.size()])), new SimpleRequestListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse baseResponse) {
                getLoader().dismiss();
                if (baseResponse.isSuccess()) {
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), baseResponse.getErrorsMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On a transport failure the typed input stays in place, and only the loader is
                // dismissed beyond the base handling.
                super.onRequestFailure(spiceException);
                getLoader().dismiss();
            }
        });
    }

    /**
     * Marks an empty field with the required-field error and returns false; a filled field has any
     * earlier error cleared.
     */
    private boolean validateField(EditText field) {
        if (TextUtils.isEmpty(field.getText().toString())) {
            field.setError(getString(R.string.vote_new_field_required));
            return false;
        }
        field.setError(null);
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
