/*
 * Holds the users a search found, read by Gson from the "users" key next to the common answer
 * fields. The list is null when that key is missing.
 */
package com.mitevex.humanetcore.api.response.user;

import com.google.gson.annotations.SerializedName;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.model.UserFinded;

import java.util.List;

public class UserSearchResponse extends BaseResponse {

    @SerializedName("users")
    private List<UserFinded> mUsers;

    public List<UserFinded> getUsers() {
        return mUsers;
    }
}
