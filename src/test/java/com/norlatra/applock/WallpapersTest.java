/*
 * Robolectric tests of choosing a preloaded wallpaper: PreloadedWallpapersActivity loads a list of
 * images over HTTP from RestAdapter.BASE_URL into a grid, downloads the one tapped, saves it under
 * external storage and records its file URI in the LockTheme. The tests serve three plain-coloured
 * PNGs from a temporary folder through a local server on the port that port() picks once. They
 * check the picked colour on the theme page, the settings screen, both lock activities and the
 * lock overlay, and also the error paths. shows() and near() judge an image only by the colour of
 * its centre pixel, which tolerates JPEG loss.
 */
package com.norlatra.applock;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norlatra.applock.activities.ActivityActions;
import com.norlatra.applock.activities.ChangePassword;
import com.norlatra.applock.activities.SecureAppActivity;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.LockActions;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.wallpaper.PreloadedWallpapersActivity;
import com.norlatra.applock.wallpaper.network.RestAdapter;
import com.squareup.picasso.Picasso;


import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    private static final int[] COLORS = {RED, GREEN, BLUE};

    @Before
    public void setUp() throws Exception {
        Device.forgetSnackbars();
    }

    @Test
    public void tappedWallpaperIsSavedAndShownByThemePageSettingsAndLocks() throws Exception {
        Object server = start(images());
        try {
            Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewById(R.id.settings_choose_background).performClick();
            Device.idle();
            // Two rounds pick red (0) then green (1), so every later check expects green, the last
            // pick.
            for (int pick = 0; pick < 2; pick++) {
                settings.findViewById(R.id.f_theme_pattern_background_layout).performClick();
                ListView choices = ((MaterialDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
                // The second entry of the background dialog is the one that opens the preloaded
                // wallpapers picker.
                choices.performItemClick(choices.getChildAt(1), 1, 1);
                ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
                assertEquals(PreloadedWallpapersActivity.class.getName(), started.intent.getComponent().getClassName());
                // Only the low 16 bits are compared because the support library packs a fragment's
                // index into the upper bits of a request started from that fragment.
                assertEquals(9812, started.requestCode & 0xffff);

                // The picker is a separate activity built from the started intent; its result
                // reaches settings only through receiveResult below.
                Activity picker = Robolectric.buildActivity(PreloadedWallpapersActivity.class, started.intent).setup().get();
                GridView grid = (GridView) picker.findViewById(R.id.preloaded_wallpapers_grid_view);
                // One grid cell per image on the server: red, green, blue in order.
                Device.await(() -> grid.getChildCount() == 3);
                assertEquals(2, grid.getNumColumns());
                assertEquals("Loading images", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
                for (int i = 0; i < 3; i++) {
                    shows(COLORS[i], grid.getChildAt(i));
                }

                grid.performItemClick(grid.getChildAt(pick), pick, pick);
                Device.await(picker::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
                shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, null);
                shows(COLORS[pick], settings.findViewById(R.id.f_theme_pattern_background_iv));
            }
            // A size change after the pick keeps the picked wallpaper.
            SeekBar width = settings.findViewById(R.id.f_theme_pattern_line_width_seekbar);
            // Ending a drag on the line-width bar saves the theme again; the path check below
            // shows that save keeps the wallpaper.
            shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
            File saved = new File(Environment.getExternalStorageDirectory(), "ioswallpapers/wallpaper.jpg");
            assertEquals(Uri.fromFile(saved).toString(), LockTheme.load(settings).getWallpaperPath());
            // The saved file is JPEG, so its colour is compared loosely through near().
            assertTrue(near(GREEN, BitmapFactory.decodeStream(new FileInputStream(saved))));

            // Back closes the theme page and shows the settings screen, whose own background view
            // shows the picked image.
            settings.onBackPressed();
            shows(GREEN, settings.findViewById(R.id.background_image));
            Intent change = new Intent(settings, ChangePassword.class).setAction(ActivityActions.changePasswordAction);
            // The same view id holds the background in both lock activities; ChangePassword is
            // given the change-password action in its intent.
            for (Activity lock : new Activity[]{Robolectric.buildActivity(SecureAppActivity.class).setup().get(),
                    Robolectric.buildActivity(ChangePassword.class, change).setup().get()}) {
                shows(GREEN, lock.findViewById(R.id.a_change_password_background));
            }
            shows(GREEN, overlay().findViewById(R.id.wallpaper_image_view));
        } finally {
            // The server class is loaded by name, so its stop method is found by reflection too.
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    @Test
    public void failedLoadShowsConnectionErrorAndRefreshOrSwipeLoadsAgain() throws Exception {
        File images = images();
        // Only the port is fixed here; no server listens yet, so the picker's first load fails.
        port();
        Activity picker = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
        Device.await(() -> picker.findViewById(R.id.snackbar_action) != null);
        assertEquals("CONNECTION ERROR", ((TextView) picker.findViewById(R.id.snackbar_text)).getText().toString());
        TextView refresh = (TextView) picker.findViewById(R.id.snackbar_action);
        assertEquals("REFRESH", refresh.getText().toString());
        GridView grid = (GridView) picker.findViewById(R.id.preloaded_wallpapers_grid_view);

        Object server = start(images);
        try {
            refresh.performClick();
            Device.await(() -> grid.getCount() == 3);
            // Copying w0 as w3 puts a fourth image on the server for the pull-to-refresh to find.
            Files.copy(new File(images, "w0.png").toPath(), new File(images, "w3.png").toPath());
            // The pull's spinner animation never ends under Robolectric; call what it ends in.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                    picker.findViewById(R.id.preloaded_wallpapers_swipe_refresh_layout))).onRefresh();
            Device.await(() -> grid.getCount() == 4);
        } finally {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    @Test
    public void failedDownloadOrSaveShowsErrorAndKeepsTheTheme() throws Exception {
        File images = images();
        Object server = start(images);
        try {
            Activity picker = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
            GridView grid = (GridView) picker.findViewById(R.id.preloaded_wallpapers_grid_view);
            Device.await(() -> grid.getChildCount() == 3);
            // The full-size image is gone from the server and, as on a feed whose thumbnails
            // have other addresses, not in the memory cache.
            new File(images, "w0.png").delete();
            Picasso.with(picker).invalidate(RestAdapter.BASE_URL + "images/w0.png");
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            Dialog save = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Save wallpaper", shadowOf(save).getTitle().toString());
            // The save dialog closes after the failure while the picker stays open for another
            // choice.
            Device.await(() -> !save.isShowing());
            assertFalse(picker.isFinishing());

            // A file where the wallpaper folder goes, as on storage that cannot be written.
            new File(Environment.getExternalStorageDirectory(), "ioswallpapers").createNewFile();
            // Cell 1 downloads, but its folder cannot be made where a plain file stands, so the
            // picker ends with RESULT_CANCELED and no wallpaper path is recorded.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Device.await(picker::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
            assertEquals("", LockTheme.load(picker).getWallpaperPath());
        } finally {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    @Test
    public void errorStatusFromTheFeedShowsConnectionError() throws Exception {
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        feed.createContext("/", exchange -> {
            // Every request is answered 404 with no body (length -1).
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        feed.start();
        try {
            Activity picker = Robolectric.buildActivity(PreloadedWallpapersActivity.class).setup().get();
            Device.await(() -> picker.findViewById(R.id.snackbar_action) != null);
        } finally {
            // stop(0) shuts the server without waiting for open exchanges.
            feed.stop(0);
        }
    }

    /** The feed's port, chosen once per JVM. */
    private static int port() throws Exception {
        // The address is kept in a system property, so every later call in the same JVM reuses the
        // same port.
        if (System.getProperty("applock.wallpaper.url") == null) {
            // Port 0 makes the OS pick a free port; the socket is closed when the try ends so the
            // test server can bind it.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("applock.wallpaper.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        // The port is read back from RestAdapter.BASE_URL, the address the app requests, rather
        // than from the property.
        return new URL(RestAdapter.BASE_URL).getPort();
    }

    private static Object start(File images) throws Exception {
        // The server class is looked up by name, given the image folder and the port, then
        // started.
        Object server = Class.forName("StandInServer").getConstructor(File.class, int.class).newInstance(images, port());
        server.getClass().getMethod("start").invoke(server);
        return server;
    }

    private static File images() throws Exception {
        File dir = Files.createTempDirectory("walls").toFile();
        for (int i = 0; i < 3; i++) {
            // Three 60 by 100 images filled with red, green and blue, named w0.png to w2.png.
            Bitmap b = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, "w" + i + ".png")));
        }
        return dir;
    }

    /** The lock overlay over a protected app. */
    private static View overlay() {
        Context ctx = Device.context();
        // Saves a pattern config and stores com.example.mail before starting AppLockService for
        // that package; the lock overlay is taken to be the last window added.
        new SecurityConfig("", "012", SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN).save(ctx);
        Device.installHomeScreen();
        Device.storeApp("com.example.mail", null, true, false);
        Robolectric.buildService(AppLockService.class, new Intent(ctx, AppLockService.class)
                .putExtra(LockActions.EXTRA_PACKAGE_NAME, "com.example.mail")).create().startCommand(0, 1);
        List<View> windows = Device.windows();
        return windows.get(windows.size() - 1);
    }

    /** Waits until the image view shows about this colour. */
    private static void shows(int color, View image) throws Exception {
        ImageView v = (ImageView) image;
        Device.await(() -> v.getDrawable() instanceof BitmapDrawable && near(color, Device.decoded(v)));
    }

    private static boolean near(int color, Bitmap b) {
        // The mask keeps the top two bits of each of red, green and blue and drops alpha: for
        // GREEN 0xFF00FF00 and a pixel 0xFF10F008 the XOR is 0x00100F08, which masks to 0, so they
        // match; a change in any channel's top two bits fails.
        return ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) ^ color) & 0xC0C0C0) == 0;
    }
}
