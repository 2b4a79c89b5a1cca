/*
 * Shows one feedback conversation and lets the user add to it. newInstance stores the list id and
 * feedback type as arguments, and onCreate reads them back. onCreateView wires the list and the
 * input field, starts a CursorLoader over the stored messages of that list and fires
 * GetMessagesRequest. Sending runs AddMessageRequest with the loader dialog shown, then fetches
 * the list again on success or puts the text back on failure.
 */
package com.mitevex.humanetcore.fragments.info;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitevex.humanetcore.R;
import com.mitevex.humanetcore.api.listeners.SimpleRequestListener;
import com.mitevex.humanetcore.api.requests.message.AddMessageRequest;
import com.mitevex.humanetcore.api.requests.message.GetMessagesRequest;
import com.mitevex.humanetcore.api.response.feedback.AddMessageResponse;
import com.mitevex.humanetcore.api.response.feedback.MessagesResponse;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.events.SimpleLoaderCallbacks;
import com.mitevex.humanetcore.fragments.base.BaseTitledFragment;
import com.mitevex.humanetcore.utils.AnalyticsHelper;
import com.mitevex.humanetcore.views.adapters.FeedbackMessagesAdapter;
import com.mitevex.humanetcore.views.utils.UiUtil;
import com.mitevex.humanetcore.views.widgets.EditWithCounterView;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * One feedback conversation: the messages of the list, oldest first, read from the local table
 * that GetMessagesRequest fills, and a field to add a message to the same list.
 */
public class FeedbackChatFragment extends BaseTitledFragment implements View.OnClickListener {

    /**
     * Identifies the messages loader within this fragment's own LoaderManager.
     */
    private static final int MESSAGES_LOADER_ID = 3;

    /**
     * Id of the conversation; it filters the local rows and goes with both the fetch and the send
     * request.
     */
    private int mListId;
    /**
     * Sent only with a new message, not used when loading.
     */
    private int mFeedbackType;
    private FeedbackMessagesAdapter mAdapter;
    private EditWithCounterView mNewMessageView;

    /**
     * Arguments survive fragment recreation by the framework, where fields set in a constructor
     * would be lost; the keys must match those read in onCreate.
     */
    public static FeedbackChatFragment newInstance(int listId, int feedbackType) {
        FeedbackChatFragment fragment = new FeedbackChatFragment();
        Bundle args = new Bundle();
        args.putInt("feedback_id", listId);
        args.putInt("type", feedbackType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null for a fragment not built through newInstance, and this line would
        // then throw.
        mListId = getArguments().getInt("feedback_id");
        mFeedbackType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_chat, container, false);

        // Empty until the loader delivers a cursor.
        mAdapter = new FeedbackMessagesAdapter(getActivity(), null);
        ListView listView = (ListView) view.findViewById(R.id.messages_list);
        listView.setAdapter(mAdapter);

        mNewMessageView = (EditWithCounterView) view.findViewById(R.id.new_message);
        view.findViewById(R.id.btn_next).setOnClickListener(this);

        // The list shows the stored rows at once and refreshes when the request replaces them.
        getLoaderManager().initLoader(MESSAGES_LOADER_ID, null, new MessagesLoaderCallbacks());
        loadMessages();

        return view;
    }

    private void loadMessages() {
        // The stock SimpleRequestListener is passed, so this fragment itself reacts to neither
        // success nor failure of the fetch.
        getSpiceManager().execute(new GetMessagesRequest(mListId), new SimpleRequestListener<MessagesResponse>());
    }

    private void sendMessage(String text) {
        // Shown until one of the request callbacks dismisses it, or until onStop closes it.
        getLoader().show();
        UiUtil.hideKeyboard(mNewMessageView.getEditView());
        // The field is cleared before the answer arrives; text keeps the message for restoring if
        // the send fails.
        mNewMessageView.setText("");

        // The text goes with the same list id and the feedback type from the arguments.
        getSpiceManager().execute(new AddMessageRequest(mListId, text, mFeedbackType),
                new SimpleRequestListener<AddMessageResponse>() {
                    @Override
                    public void onRequestSuccess(AddMessageResponse response) {
                        super.onRequestSuccess(response);
                        getLoader().dismiss();
                        // The new message comes back with the list.
                        loadMessages();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        getLoader().dismiss();
                        // not sent: the message goes back into the field
                        mNewMessageView.setText(text);
                    }
                });
        // Tracked on every send attempt, before the outcome is known.
        AnalyticsHelper.trackEvent(getActivity(), "Отправка сообщения в обратной связи");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            String text = mNewMessageView.getText().toString();
            // Whitespace-only input is ignored, but other text is sent untrimmed.
            if (!text.trim().isEmpty()) {
                sendMessage(text);
            }
        }
    }

    private class MessagesLoaderCallbacks extends SimpleLoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only the rows of this conversation; _id breaks ties between messages with the same
            // time, so their order stays stable across reloads.
            return new CursorLoader(getActivity(), ContentDescriptor.FeedbackMessages.URI, null,
                    ContentDescriptor.FeedbackMessages.Cols.ID_FEEDBACK + " = ?",
                    new String[]{String.valueOf(mListId)},
                    ContentDescriptor.FeedbackMessages.Cols.TIME + " ASC, _id ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The loader keeps ownership of the cursor, so the old one is not closed here.
            mAdapter.swapCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releases the cursor before the loader closes it.
            mAdapter.swapCursor(null);
        }
    }
}
