package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.google.gson.Gson;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.BaseResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.utils.GsonHelper;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.HashMap;

/**
 * Логгирование траты или приобретения токенов (энергии)
 */
public class PaylogRequest extends RetrofitSpiceRequest<BaseResponse, UserApiSet> {

    private ArgsMap mParams = new ArgsMap();

    /**
     * "text" holds a JSON object built from the two values. For example, objectId 5 with data "x"
     * gives {"objectId":5,"data":"x"}; HashMap does not fix the key order.
     */
    public PaylogRequest(long objectId, String data) {
        super(BaseResponse.class, UserApiSet.class);
        HashMap<String, Object> text = new HashMap<>();
        text.put("objectId", objectId);
        text.put("data", data);
        //в текст для логирования помещаем Id объекта и данные запроса в виде JSON
        mParams.put("text", new Gson().toJson(text));
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);
        if (mParams != null) {
            argsMap.put("text", String.valueOf(mParams));
            Log.i("API: PaylogRequest", mParams.toString());
        }
        // The body sent is mParams: "text" and the auth token that ArgsMap() adds.
        BaseResponse response = getService().paylog(App.API_APP_NAME, mParams);
        Log.i("PaylogResponse", GsonHelper.getGson().toJson(response));
        return response;
    }

}
