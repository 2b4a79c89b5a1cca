/*
 * Configures the spice service that runs Retrofit requests. The endpoint comes from the App
 * instance, requests go over an OkHttp client from TrustingHttpClient with Retrofit and Ln logging
 * quieted, and replies are decoded by a Gson converter that unwraps a top-level response field.
 */
package com.mitevex.humanetcore.service;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitevex.humanetcore.App;
import com.mitevex.humanetcore.utils.GsonHelper;
import com.mitevex.humanetcore.utils.TrustingHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

import roboguice.util.temp.Ln;

public abstract class AppService extends RetrofitGsonSpiceService {

    @Override
    protected String getServerUrl() {
        return App.getInstance().getServerEndpoint();
    }

    @Override
    protected Converter createConverter() {
        return new Converter();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Only errors from the library's Ln logger are kept, and Retrofit's own logging is off.
        Ln.getConfig().setLoggingLevel(Log.ERROR);
        OkHttpClient okHttpClietn = TrustingHttpClient.getOkHttpClietn();
        return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClietn))
                .setEndpoint(getServerUrl())
                .setConverter(getConverter());
    }

    @Override
    public int getThreadCount() {
        // Requests from this service run on two worker threads.
        return 2;
    }

    public static class Converter extends GsonConverter {

        public Converter() {
            super(GsonHelper.getGson());
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            String string = null;
            try {
                string = IOUtils.toString(body.in());
                Log.i("API: Response", string);
                JsonElement jsonElement = new JsonParser().parse(string);
                if (jsonElement instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) jsonElement;
                    if (jsonObject.has("response")) {
                        jsonElement = jsonObject.get("response");
                    }
                }
                return GsonHelper.getGson().fromJson(jsonElement, type);
            } catch (Exception e) {
                // Outside debug builds, the raw body (when it was read) and the exception are
                // reported to Crashlytics before being rethrown as a ConversionException.
                if (!App.DEBUG) {
                    if (string != null) {
                        Crashlytics.logException(new Throwable(string));
                    }
                    Crashlytics.getInstance().core.logException(e);
                }
                throw new ConversionException(e);
            } finally {
                // The stream is closed whether decoding succeeded or failed; a failure to close is
                // only printed.
                try {
                    body.in().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
