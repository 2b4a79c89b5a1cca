package com.mitevex.humanetcore.utils;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The OkHttp client of the REST service. Server certificates and host names are checked as the
 * platform does by default.
 */
public class TrustingHttpClient {

    public static OkHttpClient getOkHttpClietn() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        return client;
    }
}
