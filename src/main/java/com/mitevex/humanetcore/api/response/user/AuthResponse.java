package com.mitevex.humanetcore.api.response.user;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;

/**
 * Answer of user.add: the token this installation sends with its next calls. A known user's token
 * comes back unchanged; otherwise it names a new session that user.getCode and user.verify bind
 * to a phone.
 */
public class AuthResponse extends BaseResponse {

    @SerializedName("auth_token")
    private String mAuthToken;

    public String getAuthToken() {
        return mAuthToken;
    }
}
