/*
 * Lets the user write a feedback message and send it to the server, either as a new message or for
 * an existing one, with the id and type taken from the arguments. The send button reads the text,
 * ignores empty input and posts it while a progress loader is shown. Success closes the hosting
 * activity; failure dismisses the loader and puts the text back into the field.
 */
package com.mitevex.humanetcore.fragments.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.message.AddMessageRequest;
import com.mitevex.humanetcore.api.response.feedback.AddMessageResponse;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.EditWithCounterView;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class NewFeedbackFragment extends BaseTitledFragment implements View.OnClickListener {

    private int mFeedbackType;
    /**
     * Stays 0 when the arguments hold no "feedback_id"; newInstance always puts one, and the
     * feedback list passes -1 for a new message.
     */
    private int mFeedbackId;
    private EditWithCounterView mNewMessageView;

    public static NewFeedbackFragment newInstance(final int questionId, final int feedbackType) {
        NewFeedbackFragment fragment = new NewFeedbackFragment();
        Bundle args = new Bundle();
        args.putInt("feedback_id", questionId);
        args.putInt("type", feedbackType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback_new_message);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args.containsKey("feedback_id")) {
            mFeedbackId = args.getInt("feedback_id");
        }
        // getInt returns 0 when "type" is absent.
        mFeedbackType = args.getInt("type");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback_new_message, container, false);
        mNewMessageView = (EditWithCounterView) v.findViewById(R.id.new_message);
        v.findViewById(R.id.btn_next).setOnClickListener(this);

        return v;
    }

    private void sendComment(final String text) {
        // The loader shown here is dismissed in both the success and the failure callback.
        getLoader().show();
        UiUtil.hideKeyboard(mNewMessageView.getEditView());
        // The field is cleared before the request is sent. The message survives in the text
        // parameter, and goes back into the field when the request fails.
        mNewMessageView.setText("");

        // The id, the text and the type are sent together in one request.
        getSpiceManager().execute(new AddMessageRequest(mFeedbackId, text, mFeedbackType),
                new SimpleRequestListener<AddMessageResponse>() {
            @Override
            public void onRequestSuccess(final AddMessageResponse addMessageResponse) {
                super.onRequestSuccess(addMessageResponse);
                getLoader().dismiss();
                // Finishing the hosting activity closes the entry screen and returns to whatever
                // was shown before it.
                getActivity().finish();
            }

            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                getLoader().dismiss();
                mNewMessageView.setText(text);
            }
        });
        // The event is tracked as soon as the request is queued, whether or not it later succeeds.
        AnalyticsHelper.trackEvent(getActivity(), "Отправка сообщения в обратной связи");
    }

    @Override
    public void onClick(final View v) {
        if(v.getId() == R.id.btn_next) {
            String text = mNewMessageView.getText().toString();
            // Only an empty field is skipped; text made only of spaces is still sent.
            if(!text.isEmpty()) {
                sendComment(text);
            }
        }
    }
}
