/*
 * Loads the messages of one feedback list and replaces that list's cached rows in the
 * FeedbackMessages content provider table. The constructor's list id is sent as "id_list" and also
 * written into each row's "id_feedback" column. Because of this, the delete by that column and the
 * bulk insert after it touch only this list's messages.
 */
package com.mitevex.humanetcore.api.requests.message;

import android.content.ContentValues;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.feedback.MessagesResponse;
import com.mitevex.humanetcore.api.sets.FeedbackRestApi;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.FeedbackMessage;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class GetMessagesRequest extends RetrofitSpiceRequest<MessagesResponse, FeedbackRestApi> {

    int mListId;

    public GetMessagesRequest(int listId) {
        super(MessagesResponse.class, FeedbackRestApi.class);
        mListId = listId;
    }

    @Override
    public MessagesResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = buildRequestArgs(mListId);
        MessagesResponse response = getService().getMessages(App.API_APP_NAME, argsMap);
        // No success check is made here, unlike the lists request. A null response throws at this
        // call, and a null message list skips the cache update entirely.
        List<FeedbackMessage> messages = response.getMessages();
        if (messages != null) {
            int size = messages.size();
            ContentValues[] cvs = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                FeedbackMessage message = messages.get(i);
                ContentValues cv = message.toContentValues();
                cv.put("id_feedback", mListId);
                cvs[i] = cv;
            }
            // Only this list's rows are removed: for list 12 the selection is "id_feedback = 12",
            // and cached messages of other lists stay.
            App.getInstance().getContentResolver().delete(ContentDescriptor.FeedbackMessages.URI, "id_feedback = " + mListId, null);
            App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.FeedbackMessages.URI, cvs);
        }
        return response;
    }


    public static ArgsMap buildRequestArgs(int id) {
        ArgsMap argsMap = new ArgsMap(true);
        argsMap.put("id_list", id);
        return argsMap;
    }
}
