package com.norlatra.applock;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.views.ConnectPatternView;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helpers that set the emulated phone up as a real one is: a signed own package, installed
 * launchable apps, a home screen; and a finger that draws on the pattern pad.
 */
public final class Device {

    public static final String LAUNCHER = "com.example.launcher";

    private Device() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowPackageManager packages() {
        return shadowOf(context().getPackageManager());
    }

    /** Every installed app is signed on a phone; Robolectric leaves the signatures out. */
    public static void signOwnPackage() {
        packages().getInternalMutablePackageInfo(context().getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    /** Installs an app with a launcher activity. */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        packages().installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages().addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, filter);
    }

    /** Installs a launcher app and makes it the default home screen. */
    public static void installHomeScreen() {
        installApp(LAUNCHER, "Launcher");
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        packages().addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages().addIntentFilterForActivity(home, filter);
    }

    /** Stores a row of the installed-apps list. */
    public static void storeApp(String packageName, String name, boolean protect, boolean visible) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            ApplicationData app = realm.createObject(ApplicationData.class);
            app.setPackageName(packageName);
            app.setName(name);
            app.setProtectionEnabled(protect);
            app.setVisibleForUser(visible);
        });
    }

    /** The views that the window manager holds: the overlays shown over other apps. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Draws the cells (0 to 8, row by row) on the pad with one finger, as touch events. */
    public static void drawPattern(ConnectPatternView pad, int... cells) {
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 900, 900);
        }
        float size = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - 3 * size) / 2;
        float top = (pad.getHeight() - 3 * size) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + (cells[i] % 3 + 0.5f) * size;
            float y = top + (cells[i] / 3 + 0.5f) * size;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == cells.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** What a view draws: "o<x>,<y> r<radius> <colour>|" for a circle, "l<x>,<y>-<x2>,<y2> w<width> <colour>|" for a line. */
    public static String drawn(View view) {
        StringBuilder s = new StringBuilder();
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                s.append(String.format("o%.0f,%.0f r%.0f %x|", x, y, r, p.getColor()));
            }

            @Override
            public void drawLine(float x, float y, float x2, float y2, Paint p) {
                s.append(String.format("l%.0f,%.0f-%.0f,%.0f w%.0f %x|", x, y, x2, y2, p.getStrokeWidth(), p.getColor()));
            }
        });
        return s.toString();
    }

    /** The decoded image behind what an image view shows; Robolectric keeps no pixels in Picasso's fitted copy. */
    public static Bitmap decoded(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        while (shadowOf(b).getCreatedFromBitmap() != null) {
            b = shadowOf(b).getCreatedFromBitmap();
        }
        return b;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The support library keeps one snackbar queue per process. Behind a snackbar that an earlier
     * test left shown, a new one waits, held only weakly, and a garbage collection can drop it
     * unseen. Each test that shows snackbars starts with an empty queue, as a new process does.
     */
    public static void forgetSnackbars() throws Exception {
        Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Waits up to 10 s for work on other threads (image loads, HTTP) to reach the screen. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
