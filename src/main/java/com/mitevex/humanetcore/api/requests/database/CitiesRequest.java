/*
 * Retrofit request for the cities of a country, optionally filtered by typed text, that returns an
 * empty array instead of a null result.
 */
package com.mitevex.humanetcore.api.requests.database;

import android.util.Log;

import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.api.sets.DatabaseApiSet;
import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.model.enums.Language;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CitiesRequest extends RetrofitSpiceRequest<City[], DatabaseApiSet> {

	private int mCountryId;
	private String mTypedName;

	public CitiesRequest(int countryId, String typedName) {
		super(City[].class, DatabaseApiSet.class);
		mCountryId = countryId;
		mTypedName = typedName;
	}

	@Override
	public City[] loadDataFromNetwork() throws Exception {
		// A request cancelled during this short pause returns null without reaching the service.
		Thread.sleep(50);
        if(isCancelled())return null;
		ArgsMap args = buildRequestParams(mCountryId, mTypedName);
		Log.i("CitiesRequest", args.toString());
		City[] result = getService().getCities(App.API_APP_NAME, args).getCities();
		return result != null ? result : new City[0];
	}

	/**
	 * The query and language are added only when there is typed text; with null, only the country
	 * id and the token are sent.
	 */
	public static ArgsMap buildRequestParams(int countryId, String typedName) {
		ArgsMap map = new ArgsMap(true);
		map.put("id_country", countryId);
		if (typedName != null) {
			map.put("q", typedName);
			map.put("lang", Language.getSystem().getRequestParam());
		}
		return map;
	}
}
