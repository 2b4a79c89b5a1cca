package com.mitevex.humanetcore.api.response.user;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;

/**
 * Answer of user.verify. On success it carries the user's token; getStatus is 0 while the user's
 * profile is not filled yet.
 */
public class VerifyCodeResponse extends BaseResponse {

    @SerializedName("auth_token")
    private String mAuthToken;

    public String getAuthToken() {
        return mAuthToken;
    }
}
