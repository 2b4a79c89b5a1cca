/*
 * Deprecated request that posts a "coins" amount to the user service's addCoins endpoint and
 * returns its coins-history response as is. Unlike the add-funds step in CoinsRequest, it sends no
 * purchase data or signature and writes nothing to the local database.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.user.CoinsHistoryListResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

@Deprecated
public class AddCoinsRequest extends RetrofitSpiceRequest<CoinsHistoryListResponse, UserApiSet> {

    private double mCoins;

    public AddCoinsRequest(double coins) {
        super(CoinsHistoryListResponse.class, UserApiSet.class);
        mCoins = coins;
    }


    @Override
    public CoinsHistoryListResponse loadDataFromNetwork() throws Exception {
        ArgsMap argsMap = new ArgsMap();
        argsMap.put("coins", mCoins);
        Log.i("API: AddCoins", argsMap.toString());
        return getService().addCoins(App.API_APP_NAME, argsMap);
    }
}
