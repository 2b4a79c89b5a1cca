package com.mitevex.humanetcore.api.requests.user;

import android.text.TextUtils;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.user.AuthResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Opens a session (user.add) and keeps the token it answers in the auth_token pref, so that the
 * code request and the code check that follow name the same session. A token the server already
 * knows comes back unchanged.
 */
public class AuthRequest extends RetrofitSpiceRequest<AuthResponse, UserApiSet> {

    public AuthRequest() {
        super(AuthResponse.class, UserApiSet.class);
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        ArgsMap args = new ArgsMap(true);
        Log.i("API: Auth", args.toString());
        AuthResponse response = getService().auth(App.API_APP_NAME, args);
        if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getAuthToken())) {
            PrefHelper.setStringPref("auth_token", response.getAuthToken());
        }
        return response;
    }
}
