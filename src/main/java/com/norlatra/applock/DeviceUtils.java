package com.norlatra.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Static helpers about the device: window flags, which packages play the system roles (settings,
 * launcher, uninstaller) and the overlay permission.
 */
public class DeviceUtils {

    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        window.setAttributes(params);
    }

    /**
     * The package that opens the system settings, or AOSP's settings package when none resolves.
     */
    public static String getSettingsPackage(Context context) {
        return resolvePackage(context, new Intent(Settings.ACTION_SETTINGS), "com.android.settings");
    }

    public static boolean isDefaultLauncher(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return packageName.equals(resolvePackage(context, intent, null));
    }

    public static boolean isNotOwnPackage(Context context, String packageName) {
        return !context.getPackageName().equals(packageName);
    }

    /**
     * The package of the app that handles uninstalling, or AOSP's package installer when none
     * resolves.
     */
    public static String getUninstallPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        return resolvePackage(context, intent, "com.android.packageinstaller");
    }

    /**
     * Width in pixels of the widest line of the text at 14sp.
     */
    public static float measureTextWidth(String text) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                Resources.getSystem().getDisplayMetrics()));
        float width = 0;
        for (String line : text.split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private static String resolvePackage(Context context, Intent intent, String fallback) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : fallback;
    }
}
