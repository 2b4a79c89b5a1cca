/*
 * Retrofit 1 interface for the video.* endpoints plus one user.edit call. Each method posts the
 * ArgsMap body to "/{appName}/<endpoint>" and returns the parsed reply synchronously. addVideo
 * parses an AddVideoResponse, payForVideo a BaseCoinsResponse and getComments a CommentsResponse;
 * every other method reduces to BaseResponse.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseCoinsResponse;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.video.AddVideoResponse;
import com.mitevex.humanetcore.api.response.video.CommentsResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface VideoApiSet {
    @POST("/{appName}/video.add")
    AddVideoResponse addVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.update")
    BaseResponse updateVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.share")
    BaseResponse shareVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.pay")
    BaseCoinsResponse payForVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.mark")
    BaseResponse markVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.getComments")
    CommentsResponse getComments(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.comment")
    BaseResponse commentVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.complaint")
    BaseResponse complaintVideo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/video.guess")
    BaseResponse guessVideoSmile(@Path("appName") String appName, @Body ArgsMap args);

    /**
     * Posts to user.edit, the same path UserApiSet.editUserInfo uses, so any change to that
     * endpoint's request or reply affects both declarations.
     */
    @POST("/{appName}/user.edit")
    BaseResponse editUserInfo(@Path("appName") String appName, @Body ArgsMap args);
}
