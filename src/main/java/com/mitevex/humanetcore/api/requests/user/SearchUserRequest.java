/*
 * Runs a user search with the caller's parameter map and caches the found users in the
 * UserSearchResult content provider table. Each stored user receives the search parameters as
 * "key~value" strings through setRequiredFields before conversion. Nothing is deleted first, so
 * rows from repeated searches accumulate alongside earlier ones.
 */
package com.mitevex.humanetcore.api.requests.user;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.response.user.UserSearchResponse;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.UserFinded;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;
import java.util.Set;

public class SearchUserRequest extends RetrofitSpiceRequest<UserSearchResponse, UserApiSet> {

    private ArgsMap mParams;

    public ArgsMap getParams() {
        return mParams;
    }

    public SearchUserRequest(ArgsMap params) {
        super(UserSearchResponse.class, UserApiSet.class);
        mParams = params;
    }

    @Override
    public UserSearchResponse loadDataFromNetwork() throws Exception {
        Log.i("API: SearchUser", mParams.toString());
        UserSearchResponse response = getService().searchUser(App.API_APP_NAME, mParams);
        //region параметры запроса в виде "ключ~значение"
        Set<String> keySet = mParams.keySet();
        String[] fields = keySet.toArray(new String[keySet.size()]);
        for (int i = 0; i < fields.length; i++) {
            // A key "age" with value 25 becomes "age~25", and a null value gives "age~null".
            fields[i] = fields[i] + "~" + mParams.get(fields[i]);
        }
        //endregion
        if (response != null && response.isSuccess()) {
            List<UserFinded> users = response.getUsers();
            if (users != null) {
                ContentValues[] cvs = new ContentValues[users.size()];
                for (int i = 0; i < users.size(); i++) {
                    UserFinded user = users.get(i);
                    user.setRequiredFields(fields);
                    cvs[i] = user.toContentValues();
                }
                App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.UserSearchResult.URI, cvs);
            }
        }
        return response;
    }

}
