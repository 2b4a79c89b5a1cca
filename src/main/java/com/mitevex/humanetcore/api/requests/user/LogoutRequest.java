package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Ends the user's session on the server. The token is taken when the request is made, because
 * the caller clears the prefs right after queuing it.
 */
public class LogoutRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private ArgsMap mArgs;

    public LogoutRequest() {
        super(BaseResponse.class, UserApiSet.class);
        mArgs = new ArgsMap(true);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: Logout", mArgs.toString());
        return getService().logout(App.API_APP_NAME, mArgs);
    }
}
