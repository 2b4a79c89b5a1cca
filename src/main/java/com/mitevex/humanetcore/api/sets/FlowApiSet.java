/*
 * Retrofit calls for flow.getCategories and flow.get. Both block until the reply is parsed, put
 * appName into the URL path and send the ArgsMap as the body.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.video.FlowResponse;
import com.mitevex.humanetcore.model.Category;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface FlowApiSet {
    @POST("/{appName}/flow.getCategories")
    Category.Response getCategories(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/flow.get")
    FlowResponse getFlow(@Path("appName") String appName, @Body ArgsMap args);
}
