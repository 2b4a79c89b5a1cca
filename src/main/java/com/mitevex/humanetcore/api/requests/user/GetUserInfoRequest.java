/*
 * Loads a user's profile. The result type and the service interface come from the App instance
 * rather than from fixed classes. The network call is handed to the static, replaceable
 * sIGetUserRequest strategy. By default that strategy calls UserApiSet.getUserInfo and unwraps the
 * user from the reply.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.utils.GsonHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class GetUserInfoRequest<T extends UserInfo, R> extends RetrofitSpiceRequest<T, R> {
    int mUserId;

    /**
     * Shared by every instance, so replacing it changes how all later requests fetch the user. The
     * default casts the service to UserApiSet.
     */
    public static IGetUserRequest sIGetUserRequest = new GetUserRequest();

    public GetUserInfoRequest() {
        super(App.getInstance().<T>getUserClass(), App.getInstance().<R>getUserApiSetClass());
    }

    public GetUserInfoRequest(int userId) {
        super(App.getInstance().<T>getUserClass(), App.getInstance().<R>getUserApiSetClass());
        mUserId = userId;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);
        Log.i("API: GetUserInfoRequest", argsMap.toString());
        // A user id of 0, the default with the no-argument constructor, leaves out "id_user". The
        // first log line runs before this, so it never shows the id.
        if (mUserId != 0)
            argsMap.put("id_user", String.valueOf(mUserId));
        T response = (T) sIGetUserRequest.loadDataFromNetwork(getService(), argsMap);
        Log.i("GetUserInfo", argsMap.toString());
        Log.i("GetUserInfo", GsonHelper.getGson().toJson(response));
        return response;
    }

    private static class GetUserRequest implements IGetUserRequest<UserInfo> {

        @Override
        public UserInfo loadDataFromNetwork(Object userSet, ArgsMap argsMap) throws Exception {
            return ((UserApiSet) userSet).getUserInfo(App.API_APP_NAME, argsMap).getUserInfo();
        }
    }

    public interface IGetUserRequest<T extends UserInfo> {
        T loadDataFromNetwork(Object userSet, ArgsMap argsMap) throws Exception;
    }
}
