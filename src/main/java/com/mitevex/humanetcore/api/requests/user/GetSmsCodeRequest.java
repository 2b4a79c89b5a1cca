/*
 * Puts the phone into the argument map when constructed and sends it when the request runs. The
 * phone goes out as given, with no check of its form. The answer holds only the success flag, the
 * status and the error texts.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Asks the server to send a code by SMS to the phone ("+" and digits).
 */
public class GetSmsCodeRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private ArgsMap mArgs;

    public GetSmsCodeRequest(String phone) {
        super(BaseResponse.class, UserApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("phone", phone);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: GetSmsCode", mArgs.toString());
        return getService().getSmsCode(App.API_APP_NAME, mArgs);
    }
}
