/*
 * Static screen-size helpers: screen height from the resource display metrics, dp to pixels by
 * multiplying by density, and a display's width read through getSize.
 */
package com.norlatra.applock.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(float dp, DisplayMetrics metrics) {
        // For example, at density 2.0, 16 dp gives 32 px.
        return dp * metrics.density;
    }

    public static int getDisplayWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
