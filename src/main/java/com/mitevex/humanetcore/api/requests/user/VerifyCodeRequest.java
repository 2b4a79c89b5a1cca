package com.mitevex.humanetcore.api.requests.user;

import android.text.TextUtils;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.user.VerifyCodeResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.utils.PrefHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Sends the SMS code with the push token. When the server accepts the code, the user's token it
 * answers becomes the auth_token pref that every later call sends.
 */
public class VerifyCodeRequest extends RetrofitSpiceRequest<VerifyCodeResponse, UserApiSet> {

    private ArgsMap mArgs;

    public VerifyCodeRequest(String code, String fcmToken) {
        super(VerifyCodeResponse.class, UserApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("code", code);
        if (fcmToken != null) {
            mArgs.put("fcm_token", fcmToken);
        }
    }

    @Override
    public VerifyCodeResponse loadDataFromNetwork() throws Exception {
        Log.i("API: VerifyCode", mArgs.toString());
        VerifyCodeResponse response = getService().verifySmsCode(App.API_APP_NAME, mArgs);
        if (response != null && response.isSuccess() && !TextUtils.isEmpty(response.getAuthToken())) {
            PrefHelper.setStringPref("auth_token", response.getAuthToken());
        }
        return response;
    }
}
