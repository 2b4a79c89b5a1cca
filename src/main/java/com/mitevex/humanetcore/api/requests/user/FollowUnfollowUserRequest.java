/*
 * Builds its arguments once in the constructor from the target user's id. When it runs, it picks
 * one of two server calls by the follow flag. Both calls send the same arguments and give back the
 * plain answer.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Follows the user (user.follow) or stops following (user.unfollow).
 */
public class FollowUnfollowUserRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private ArgsMap mArgs;
    private boolean mFollow;

    public FollowUnfollowUserRequest(int userId, boolean follow) {
        super(BaseResponse.class, UserApiSet.class);
        mFollow = follow;
        mArgs = new ArgsMap(true);
        mArgs.put("id_user", userId);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        // The log tag follows the same flag, so the log shows which of the two calls was made.
        Log.i(mFollow ? "API: FollowUser" : "API: UnfollowUser", mArgs.toString());
        if (mFollow) {
            return getService().followUser(App.API_APP_NAME, mArgs);
        }
        return getService().unfollowUser(App.API_APP_NAME, mArgs);
    }
}
