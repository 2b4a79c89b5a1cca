package com.mitevex.humanetcore.api.requests.database;

import android.content.ContentValues;
import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.sets.DatabaseApiSet;
import com.mitevex.humanetcore.db.ContentDescriptor;
import com.mitevex.humanetcore.model.Country;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Loads the countries and keeps them in the countries table in place of the stored ones.
 */
public class GetCountryRequest extends RetrofitSpiceRequest<Country[], DatabaseApiSet> {

    public GetCountryRequest() {
        super(Country[].class, DatabaseApiSet.class);
    }

    @Override
    public Country[] loadDataFromNetwork() throws Exception {
        ArgsMap args = new ArgsMap(true);
        Log.i("API: GetCountries", args.toString());
        Country[] result = getService().getCountries(App.API_APP_NAME, args).getCountries();
        // Callers read the length, so no countries is an empty array, not null.
        if (result == null) {
            return new Country[0];
        }

        ContentValues[] values = new ContentValues[result.length];
        for (int i = 0; i < result.length; i++) {
            values[i] = result[i].toContentValues();
        }
        App.getInstance().getContentResolver().delete(ContentDescriptor.Countries.URI, null, null);
        App.getInstance().getContentResolver().bulkInsert(ContentDescriptor.Countries.URI, values);

        return result;
    }
}
