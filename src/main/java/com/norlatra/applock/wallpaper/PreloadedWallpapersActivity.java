/*
 * Shows a grid of downloadable wallpapers and saves the chosen one as the lock theme wallpaper. On
 * creation it starts a feed load through GetWallpaperData. The feed callbacks swap the list into
 * WallpaperGridAdapter and drive the progress dialogs and the refresh spinner. The adapter reports
 * each thumbnail load back through onImageLoaded and onImageFailed. The resumed flag, set in
 * onCreate and onResume and cleared in onPause, gates the feed callbacks so no dialog is built
 * while paused. Tapping a cell downloads the full image with Picasso, and SaveWallpaperTask writes
 * it to external storage, records its uri in LockTheme and finishes the activity.
 */
package com.norlatra.applock.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norlatra.applock.R;
import com.norlatra.applock.util.DisplayUtils;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.wallpaper.adapter.WallpaperGridAdapter;
import com.norlatra.applock.wallpaper.network.GetWallpaperData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PreloadedWallpapersActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, WallpaperGridAdapter.ImageLoadListener, GetWallpaperData.WallpaperDataLoadedListener {

    /**
     * Holds the Picasso target for the current download. Picasso keeps targets only weakly, so
     * this field keeps the callback reachable until the bitmap arrives.
     */
    private Target bitmapTarget;
    private GridView gridView;
    private WallpaperGridAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetWallpaperData wallpaperLoader;
    /**
     * Each dialog field holds the last dialog of its kind that was shown, and the dismiss calls
     * act only on that instance.
     */
    private MaterialDialog dataDialog;
    private MaterialDialog imageDialog;
    private MaterialDialog saveDialog;
    /**
     * Starts as an empty list that is shared with the adapter. onWallpaperDataLoaded replaces it
     * with the feed's list, and downloadWallpaper and onImageLoaded read it by index and by size.
     */
    private List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * Maximum of the thumbnail progress dialog, set to 5 in onCreate.
     */
    private int imageTotal = 0;
    private Display display;
    /**
     * True from onCreate or onResume until onPause. Feed callbacks that arrive while it is false
     * do nothing.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wallpapers);


        // The display is fetched here because computeColumnWidth, called for the adapter below,
        // reads it.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.preloaded_wallpapers_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter gets the shared empty list now, and the grid fills once the feed answers.
        adapter = new WallpaperGridAdapter(computeColumnWidth(metrics), wallpapers);
        adapter.setImageListener(this);

        wallpaperLoader = new GetWallpaperData();
        wallpaperLoader.setWallpaperDataLoadedListener(this);
        // getData calls onWallpaperDataStartLoading at once, while resumed is still false
        // (markResumed runs at the end of onCreate), so the first load shows no loading dialog or
        // spinner.
        wallpaperLoader.getData();

        gridView = (GridView) findViewById(R.id.preloaded_wallpapers_grid_view);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing((int) DisplayUtils.dpToPx(4, metrics));
        gridView.setVerticalSpacing((int) DisplayUtils.dpToPx(4, metrics));
        imageTotal = 5;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onWallpaperSelected(position);
            }
        });

        ViewCompat.setNestedScrollingEnabled(gridView, true);

        markResumed();
    }

    public void onWallpaperSelected(int position) {
        downloadWallpaper(position);
    }

    public void markResumed() {
        resumed = true;
    }

    public void markPaused() {
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        markResumed();
    }

    /**
     * Half the display width in pixels, less the pixel value of 8 dp, so two columns fit side by
     * side. For a 1080 px display the result is 540 minus that value.
     */
    public int computeColumnWidth(DisplayMetrics metrics) {
        return (DisplayUtils.getDisplayWidth(display) / 2) - (int) DisplayUtils.dpToPx(8, metrics);
    }

    @Override
    public void onWallpaperDataStartLoading() {
        if (resumed) {
            dataDialog = new MaterialDialog.Builder(this)
                    .title("Loading data")
                    .progress(true, 100, false)
                    .show();
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onWallpaperDataLoaded(List<Wallpaper> wallpapers) {
        if (resumed) {
            if (dataDialog != null)
                dataDialog.dismiss();
            // A refresh replaces the progress dialog of the previous load.
            if (imageDialog != null)
                imageDialog.dismiss();

            // The bar's maximum is imageTotal, not the feed size. onImageLoaded also closes the
            // dialog early for feeds shorter than that.
            imageDialog = new MaterialDialog.Builder(this)
                    .title("Loading images")
                    .content("Downloading images")
                    .progress(false, imageTotal, false)
                    .show();
            // A null list is stored here but not passed on, so in that case the adapter keeps its
            // previous list.
            this.wallpapers = wallpapers;

            if (this.wallpapers != null)
                adapter.updateWallpapers(wallpapers);

            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Indeterminate progress that covers the whole download and save. It is dismissed by
     * onSaveComplete or by a failed bitmap load.
     */
    public void showSaveDialog() {
        saveDialog = new MaterialDialog.Builder(this)
                .title("Save wallpaper")
                .content("Please wait")
                .progress(true, 0)
                .show();
    }

    public void dismissSaveDialog() {
        if (saveDialog != null)
            saveDialog.dismiss();
    }

    /**
     * The snackbar is anchored to the coordinator layout. Its REFRESH action turns the spinner on
     * and restarts the same feed load as a swipe does.
     */
    public void showConnectionError() {
        Snackbar.make(findViewById(R.id.activity_settings_wallpaper_coordinate_layout),
                "CONNECTION ERROR", Snackbar.LENGTH_LONG).setAction("REFRESH", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                wallpaperLoader.getData();
            }
        }).show();
    }

    @Override
    public void onWallpaperLoadFailure(Throwable t) {
        Log.e("Wallpaper", "onWallpaperLoadFailure: " + t.getMessage());
        if (resumed) {
            if (dataDialog != null)
                dataDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            if (imageDialog != null)
                imageDialog.dismiss();
            showConnectionError();
        }
    }

    @Override
    public void onRefresh() {
        wallpaperLoader.getData();
    }

    @Override
    public void onImageLoaded() {
        if (imageDialog != null) {
            // The check runs before incrementing. With imageTotal 5, loads one to five raise
            // progress to 5 and the sixth dismisses. Later loads from scrolling call dismiss
            // again.
            // A shorter feed dismisses it once each of its images has loaded.
            if (imageDialog.getCurrentProgress() == imageDialog.getMaxProgress() || imageDialog.getCurrentProgress() > imageTotal
                    || imageDialog.getCurrentProgress() + 1 >= wallpapers.size()) {
                if (imageDialog != null)
                    imageDialog.dismiss();
            } else {
                imageDialog.incrementProgress(1);
            }
        }
    }

    @Override
    public void onImageFailed() {
        Log.e("Wallpaper", "onImageLoadingError: ");
        if (imageDialog != null)
            imageDialog.dismiss();
        showConnectionError();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1986) {
            if (data.getBooleanExtra("wallpaper.result.extra.save", false))
                new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                        .content("Wallpaper saved successfully")
                        .positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();
            if (data.getBooleanExtra("wallpaper.result.extra.error", false)) {
                new MaterialDialog.Builder(PreloadedWallpapersActivity.this)
                        .title("Error")
                        .content("Error when saving wallpaper")
                        .positiveText("OK").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();
            }
        }
    }

    /**
     * Shows the save dialog first, then fetches the full-size image for the tapped position. A
     * successful load hands the bitmap to SaveWallpaperTask, and a failure closes the dialog and
     * offers a refresh.
     */
    public void downloadWallpaper(int position) {
        showSaveDialog();
        Picasso.with(this).setLoggingEnabled(true);
        bitmapTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.e("animation", "Wallp bitmap");
                new SaveWallpaperTask(bitmap, "wallpaper.jpg").execute();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                dismissSaveDialog();
                showConnectionError();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Loads the full url rather than the thumbnail shown in the grid. The position indexes the
        // same list the adapter draws.
        Picasso.with(this).load(wallpapers.get(position).getUrl()).into(bitmapTarget);
    }

    public class SaveWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        /*
        Writes the downloaded bitmap to external storage and stores its uri in the lock theme
         */

        private Bitmap bitmap;
        private String fileName;

        public SaveWallpaperTask(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread. The params are passed along but saveToStorage does not use
            // them.
            return saveToStorage(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where dismissing the dialog and finishing the activity are
            // allowed.
            onSaveComplete(result);
        }

        /**
         * Finishes with RESULT_OK when the file was saved, else with RESULT_CANCELED.
         */
        protected void onSaveComplete(Boolean result) {
            dismissSaveDialog();
            setResult(result ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

        /**
         * With the file name downloadWallpaper passes, every save goes to the same file under
         * ioswallpapers on external storage and replaces the previous one.
         */
        protected Boolean saveToStorage(Void... params) {
            String file_path = Environment.getExternalStorageDirectory().toString();

            OutputStream fOut = null;
            File dir = new File(Environment.getExternalStorageDirectory() + "/ioswallpapers");

            // mkdir creates only this one directory level, and its result is not checked. If
            // creation fails, opening the stream below throws FileNotFoundException.
            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(file_path + "/ioswallpapers", fileName);

            try {
                if (file.exists()) {
                    file.delete();
                }
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Without a file there is nothing to write, and the theme keeps its wallpaper.
                return false;
            }

            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            Uri uri = Uri.fromFile(file);

            // The uri is the same for every save, so Picasso's cached copy is dropped; otherwise
            // the old image would keep showing.
            Picasso.with(getApplicationContext()).invalidate(uri);

            // The theme is loaded, changed and saved back so that only its wallpaper path changes.
            // This runs on the background thread.
            LockTheme lockTheme = LockTheme.load(PreloadedWallpapersActivity.this);
            lockTheme.setWallpaperPath(uri.toString());
            lockTheme.save(PreloadedWallpapersActivity.this);

            try {
                // A failure to flush or close is only logged, and the save still counts as done.
                fOut.flush();
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }
    }
}
