/*
 * Sends one feedback message to the feedback REST service as a RoboSpice request. The constructor
 * stores the list id, text and type. loadDataFromNetwork builds the argument map with the static
 * helper, logs it, and returns the server's reply unchanged.
 */
package com.mitevex.humanetcore.api.requests.message;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.feedback.AddMessageResponse;
import com.mitevex.humanetcore.api.sets.FeedbackRestApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddMessageRequest extends RetrofitSpiceRequest<AddMessageResponse, FeedbackRestApi> {
    private String mMessage;
    private int mListId;
    private int mType;

    public AddMessageRequest(int listId, String message, int type) {
        super(AddMessageResponse.class, FeedbackRestApi.class);
        mListId = listId;
        mMessage = message;
        mType = type;
    }

    @Override
    public AddMessageResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = buildRequestArgs(mListId, mMessage, mType);
        Log.i("API: AddMessageRequest", argsMap.toString());
        return getService().addMessage(App.API_APP_NAME, argsMap);
    }

    /**
     * Public and static, so the map can be built without a request instance. An id of zero or
     * below leaves out "id_list": with id 0 only "type" and "message" are sent.
     */
    public static ArgsMap buildRequestArgs(int id, String messsage, int type) {
        ArgsMap argsMap = new ArgsMap(true);
        argsMap.put("type", type);
        argsMap.put("message", messsage);
        if (id > 0) {
            argsMap.put("id_list", id);
        }
        return argsMap;
    }
}
