/*
 * Fetches the wallpaper feed through RestAdapter and turns each feed entry into a Wallpaper,
 * reporting to a single listener. getData signals the start synchronously, then enqueues the
 * request. The callback delivers either the full list or a Throwable, and non-2xx responses go
 * down the failure path. The listener must be set before getData is called, since it is used
 * without a null check.
 */
package com.norlatra.applock.wallpaper.network;

import android.util.Log;

import com.norlatra.applock.wallpaper.Wallpaper;
import com.norlatra.applock.wallpaper.network.json.EntryElement;
import com.norlatra.applock.wallpaper.network.json.GJson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class GetWallpaperData {

        WallpaperDataLoadedListener wallpaperDataLoadedListener;
        /**
         * Id placed into the request path on every call.
         */
        private String spreadsheetId = "YOUR_SPREADSHEET_ID";

        public interface WallpaperDataLoadedListener {

            void onWallpaperDataLoaded(List<Wallpaper> data);

            void onWallpaperLoadFailure(Throwable t);

            void onWallpaperDataStartLoading();
        }

        public void setWallpaperDataLoadedListener(WallpaperDataLoadedListener wallpaperDataLoadedListener) {
            this.wallpaperDataLoadedListener = wallpaperDataLoadedListener;
        }

        public void getData() {

            wallpaperDataLoadedListener.onWallpaperDataStartLoading();

            // The interface comes from the RestAdapter singleton, so every call uses the same
            // client and base URL.
            Call<GJson> feedCall = RestAdapter.get().getJsonInterface().getJson(spreadsheetId);

            feedCall.enqueue(new Callback<GJson>() {
                @Override
                public void onResponse(Call<GJson> call, Response<GJson> response) {
                    Log.d("PreloadedWallpapers", "onResponse");
                    // Non-2xx responses also arrive here, with a null body; they count as failures.
                    if (!response.isSuccessful()) {
                        onFailure(call, new HttpException(response));
                        return;
                    }

                    // The list keeps the feed's entry order, which becomes the grid positions.
                    List<Wallpaper> wallpapers = new ArrayList<>();

                    // Every entry must carry all five columns.
                    for (EntryElement entryElement : response.body().getFeed().getEntry()) {
                        String name = entryElement.getGsx$name().get$t();
                        String url = entryElement.getGsx$url().get$t();
                        String blurUrl = entryElement.getGsx$blurrurl().get$t();
                        String thumbUrl = entryElement.getGsx$thumb().get$t();
                        String date = entryElement.getGsx$date().get$t();
                        wallpapers.add(new Wallpaper(name, url, blurUrl, thumbUrl, date));
                    }

                    wallpaperDataLoadedListener.onWallpaperDataLoaded(wallpapers);
                }

                @Override
                public void onFailure(Call<GJson> call, Throwable t) {
                    wallpaperDataLoadedListener.onWallpaperLoadFailure(t);
                    // The listener is notified before this log line runs.
                    Log.e("PreloadedWallpapers", "onFailure: " + t.toString());
                }
            });
        }
}
