/*
 * Fetches the user's feedback message lists and mirrors them into the local Feedback content
 * provider table. When the response is successful and its list is non-null, each entry with a
 * non-zero id becomes a row of ContentValues. The whole table is then cleared and the kept rows
 * are bulk-inserted. The response is returned as received, whether or not it succeeded.
 */
package com.mitevex.humanetcore.api.requests.message;

import android.content.ContentValues;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.feedback.MessageListsResponse;
import com.mitevex.humanetcore.api.sets.FeedbackRestApi;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Feedback;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.List;

public class GetMessageListsRequest extends RetrofitSpiceRequest<MessageListsResponse, FeedbackRestApi> {

    public GetMessageListsRequest() {
        super(MessageListsResponse.class, FeedbackRestApi.class);
    }

    @Override
    public MessageListsResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);
        MessageListsResponse response = getService().getMessageLists(App.API_APP_NAME, argsMap);
        if (response != null && response.isSuccess()) {
            List<Feedback> lists = response.getLists();
            if (lists != null) {
                int length = lists.size();
                ArrayList<ContentValues> cvs = new ArrayList<ContentValues>(length);
                for (int i = 0; i < length; i++) {
                    Feedback feedback = lists.get(i);
                    // Entries with id 0 are dropped, so lists with ids 5, 0 and 7 store two rows.
                    if (feedback.getId() != 0) {
                        ContentValues contentValues = feedback.toContentValues();
                        cvs.add(contentValues);
                    }
                }
                // The delete runs even when no entry passes the filter, so a server list of only
                // zero-id entries leaves the table empty. A failed response or a null list leaves
                // the table as it was.
                App.getInstance().getContentResolver().delete(ContentDescriptor.Feedback.URI, null, null);
                if (cvs.size() > 0) {
                    ContentValues[] array = cvs.toArray(new ContentValues[cvs.size()]);
                    App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.Feedback.URI, array);
                }
            }
        }
        return response;
    }
}
