/*
 * Retrofit 1 interface for the user.* endpoints. Every method posts to "/{appName}/user.<action>",
 * filling the segment from appName and serializing the ArgsMap as the body. It returns the parsed
 * reply directly, so each call blocks the calling thread and has to run off the Android main
 * thread. Failures surface as a RetrofitError, not as a return value. Most methods return a plain
 * BaseResponse; addCoins and getCoinsHistory share CoinsHistoryListResponse, and getRating maps
 * straight to the Rating model.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.response.user.AuthResponse;
import com.mitevex.humanetcore.api.response.user.CoinsHistoryListResponse;
import com.mitevex.humanetcore.api.response.user.UserSearchResponse;
import com.mitevex.humanetcore.api.response.user.VerifyCodeResponse;
import com.mitevex.humanetcore.model.Rating;
import com.mitevex.humanetcore.model.UserInfo;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface UserApiSet {

    @POST("/{appName}/user.get")
    UserInfo.UserResponse getUserInfo(@Path("appName") String appName, @Body ArgsMap args);

    /**
     * Uses the same user.edit path as VideoApiSet.editUserInfo, so both interfaces reach one
     * endpoint.
     */
    @POST("/{appName}/user.edit")
    BaseResponse editUserInfo(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.rating")
    Rating getRating(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.follow")
    BaseResponse followUser(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.unfollow")
    BaseResponse unfollowUser(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.getCode")
    BaseResponse getSmsCode(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.verify")
    VerifyCodeResponse verifySmsCode(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.addCoins")
    CoinsHistoryListResponse addCoins(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.paylog")
    BaseResponse paylog(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.coinsHistory")
    CoinsHistoryListResponse getCoinsHistory(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.logout")
    BaseResponse logout(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.search")
    UserSearchResponse searchUser(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.token")
    BaseResponse sendToken(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/user.add")
    AuthResponse auth(@Path("appName") String appName, @Body ArgsMap args);

}
