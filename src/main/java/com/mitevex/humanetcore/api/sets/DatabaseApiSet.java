/*
 * Retrofit endpoints for database.getCities and database.getCountries. Each call blocks, fills
 * appName into the path and posts the ArgsMap as the request body.
 */
package com.mitevex.humanetcore.api.sets;

import com.mitevex.humanetcore.api.ArgsMap;
import com.mitevex.humanetcore.model.City;
import com.mitevex.humanetcore.model.Country;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface DatabaseApiSet {
    @POST("/{appName}/database.getCities")
    City.Response getCities(@Path("appName") String appName, @Body ArgsMap args);

    @POST("/{appName}/database.getCountries")
    Country.Response getCountries(@Path("appName") String appName, @Body ArgsMap args);
}
