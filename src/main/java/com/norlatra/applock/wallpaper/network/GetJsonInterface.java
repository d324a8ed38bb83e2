/*
 * Declares the Retrofit GET call that fetches one feed, with the id filled into the path, and
 * parses the response as GJson.
 */
package com.norlatra.applock.wallpaper.network;

import com.norlatra.applock.wallpaper.network.json.GJson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GetJsonInterface {
    @GET("feeds/list/{id}/od6/public/values?alt=json")
    Call<GJson> getJson(@Path("id") String id);
}
