package com.mitevex.humanetcore.api.requests.user;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.sets.UserApiSet;
import com.mitevex.humanetcore.model.Rating;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Loads the user's rating. Type "local" compares with the users of the same country; no type
 * compares with everyone.
 */
public class RatingRequest extends RetrofitSpiceRequest<Rating, UserApiSet> {

    private ArgsMap mArgs;

    public RatingRequest(String type) {
        super(Rating.class, UserApiSet.class);
        mArgs = new ArgsMap(true);
        if (type != null) {
            mArgs.put("type", type);
        }
    }

    @Override
    public Rating loadDataFromNetwork() throws Exception {
        Log.i("API: Rating", mArgs.toString());
        return getService().getRating(App.API_APP_NAME, mArgs);
    }
}
