/*
 * Holds one lazily built Retrofit client for the wallpaper feed and hands out its
 * GetJsonInterface. get is synchronized, so concurrent first calls build only one instance.
 */
package com.norlatra.applock.wallpaper.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    private static RestAdapter restAdapter;

    // The system property "applock.wallpaper.url" points the feed at another server, e.g. a local
    // stand-in.
    public static final String BASE_URL = System.getProperty("applock.wallpaper.url", "https://spreadsheets.google.com/");

    private GetJsonInterface jsonInterface;

    private RestAdapter() {
        // The Gson converter parses each response body into GJson.
        final Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL).build();

        jsonInterface = retrofit.create(GetJsonInterface.class);
    }

    public static synchronized RestAdapter get() {
        if (restAdapter == null)
            restAdapter = new RestAdapter();
        return restAdapter;
    }

    public GetJsonInterface getJsonInterface() {
        return jsonInterface;
    }
}
