/*
 * Puts the contact's name and phone into the argument map at construction and sends them in a
 * single call when the request runs. Neither value is checked here, so an empty name or a
 * malformed phone reaches the server as it is.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Spends one of the user's invite tokens on a contact: the contact's name and phone ("+" and
 * digits).
 */
public class SendTokenRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private ArgsMap mArgs;

    public SendTokenRequest(String name, String phone) {
        super(BaseResponse.class, UserApiSet.class);
        mArgs = new ArgsMap(true);
        mArgs.put("name", name);
        mArgs.put("phone", phone);
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        Log.i("API: SendToken", mArgs.toString());
        return getService().sendToken(App.API_APP_NAME, mArgs);
    }
}
