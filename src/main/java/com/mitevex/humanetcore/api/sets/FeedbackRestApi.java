/*
 * Retrofit interface for the message.add, message.get and message.getList endpoints. Each method
 * blocks the calling thread, fills {appName} in the path and posts the ArgsMap as the body. Only
 * addMessage's reply carries an id_list value.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.feedback.AddMessageResponse;
import com.mitevex.humanetcore.api.response.feedback.MessageListsResponse;
import com.mitevex.humanetcore.api.response.feedback.MessagesResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface FeedbackRestApi {
    @POST("/{appName}/message.add")
    AddMessageResponse addMessage(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/message.get")
    MessagesResponse getMessages(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/message.getList")
    MessageListsResponse getMessageLists(@Path("appName") String appName, @Body ArgsMap args);
}
