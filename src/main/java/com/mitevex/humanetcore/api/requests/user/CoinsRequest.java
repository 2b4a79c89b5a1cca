/*
 * Optionally credits funds, then loads the balance history for one tab and caches it in the
 * Balances content provider table. Instances come only from the Builder, which fixes the tab type
 * and position; addFunds and setLastId are optional. loadDataFromNetwork first posts the purchase
 * when an amount was set, then always fetches the history. Callers receive only the history
 * response, and the add-funds reply is discarded.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.user.CoinsHistoryListResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Balance;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.List;

public class CoinsRequest extends RetrofitSpiceRequest<CoinsHistoryListResponse, UserApiSet> {

    /**
     * Sent to the server as "type". mPosition instead selects the local rows to clear and is
     * passed to each Balance when it is converted.
     */
    private String mBalanceTabType;
    private int mPosition;
    private long mLastId;

    /**
     * Boxed so that null means no funds to add. Both loadDataFromNetwork and the cache-clearing
     * branch test this null.
     */
    private Double mAddFundsValue;
    private String mPurchaseResponse;
    private String mPurchaseSignature;

    //region Builder

    private CoinsRequest() {
        super(CoinsHistoryListResponse.class, UserApiSet.class);
    }

    public static class Builder {

        private CoinsRequest mCoinsRequest;

        public Builder(String tabType, int tabPosition) {
            mCoinsRequest = new CoinsRequest();
            mCoinsRequest.mBalanceTabType = tabType;
            mCoinsRequest.mPosition = tabPosition;
        }

        /**
         * Stores the amount together with the purchase data and signature. addFunds() sends all
         * three together.
         */
        public Builder addFunds(double addFundsValue,
                                String purchaseResponse, String purchaseSignature) {
            mCoinsRequest.mAddFundsValue = addFundsValue;
            mCoinsRequest.mPurchaseResponse = purchaseResponse;
            mCoinsRequest.mPurchaseSignature = purchaseSignature;
            return this;
        }

        public CoinsRequest build() {
            return mCoinsRequest;
        }
    }

    /**
     * A positive id is sent as "last" and keeps the cached rows. Zero or less fetches without it.
     */
    public void setLastId(long lastId) {
        mLastId = lastId;
    }

    //endregion

    @Override
    public CoinsHistoryListResponse loadDataFromNetwork() throws Exception {
        if (mAddFundsValue != null) {
            addFunds();
        }
        return getCoinsHistoryResponse();
    }

    private void addFunds() {
        ArgsMap argsMap = new ArgsMap();
        argsMap.put("coins", mAddFundsValue);
        argsMap.put("purchase", mPurchaseResponse);
        argsMap.put("signature", mPurchaseSignature);
        Log.i("API: AddCoins", argsMap.toString());
        getService().addCoins(App.API_APP_NAME, argsMap);
        //TODO: нет проверки: успешно или нет добавлены средства на счет
    }

    private CoinsHistoryListResponse getCoinsHistoryResponse() throws Exception {
        ArgsMap argsMap = new ArgsMap(true);
        argsMap.put("type", mBalanceTabType);

        // Old rows for the tab are deleted only on a load without "last" that follows adding
        // funds. A plain first load (lastId 0, no funds) keeps existing rows and inserts the new
        // ones on top of them.
        if (mLastId > 0) {
            argsMap.put("last", mLastId);
        } else if (mAddFundsValue != null) {
            App.getInstance().getContentResolver().delete(ContentDescriptor.Balances.URI,
                    ContentDescriptor.Balances.whereByTabType(mPosition), null);
        }
        Log.i("API: GetCoinsHistory", argsMap.toString());
        CoinsHistoryListResponse response = getService().getCoinsHistory(App.API_APP_NAME, argsMap);
        List<Balance> balances = response.getHistory();
        if (balances != null) {
            int length = balances.size();
            List<ContentValues> cvs = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // A Balance that fails to convert is logged as JSON and skipped, so one bad entry
                // does not stop the rest from being inserted.
                try {
                    ContentValues cv = balances.get(i).toContentValues(mPosition);
                    cvs.add(cv);
                } catch (Exception ex) {
                    Log.e("GetBalanceJob", "Exception" + new Gson().toJson(balances.get(i)));
                }
            }
            ContentValues[] array = cvs.toArray(new ContentValues[cvs.size()]);
            App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.Balances.URI, array);
        }
        return response;
    }
}
