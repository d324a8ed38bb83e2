/*
 * One test follows the pattern theme page from stored values to the lock pad. It stores sizes and
 * a wallpaper path, opens the page, checks labels and seek bars, picks background, dot and line
 * colours from dialogs, changes the size bars by touch, and reads back the saved LockTheme and the
 * preview swatches. It then opens the lock screen and checks that its pad draws with the chosen
 * radius, width and colours. pick() clicks a swatch in the latest dialog, touch() sends one motion
 * event, text() reads a label.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norlatra.applock.activities.SecureAppActivity;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.ConnectPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemePatternTest {

    @Test
    public void pickedColoursAndSizesAreSavedPreviewedAndDrawnByThePad() {
        Context ctx = Device.context();
        LockTheme stored = LockTheme.load(ctx);
        stored.setWallpaperPath("file:///nowhere.jpg");
        stored.setDotSize(12);
        stored.setLineWidth(8);
        stored.save(ctx);
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.settings_choose_background).performClick();
        Device.idle();
        SeekBar dot = (SeekBar) a.findViewById(R.id.f_theme_pattern_circle_size_seekbar);
        SeekBar line = (SeekBar) a.findViewById(R.id.f_theme_pattern_line_width_seekbar);
        // Stored sizes 12 and 8 show as labels and as progress 7 and 3, so progress is size minus
        // 5.
        assertEquals("12 8 7 3", text(a, R.id.f_theme_pattern_circle_radius_text) + " "
                + text(a, R.id.f_theme_pattern_line_width_text) + " " + dot.getProgress() + " " + line.getProgress());

        int[] colors = ctx.getResources().getIntArray(R.array.array_colors);
        a.findViewById(R.id.f_theme_pattern_background_layout).performClick();
        ListView choices = ((MaterialDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals("Color", choices.getAdapter().getItem(0));
        // Choosing the first item, Color, leads to the swatch grid pick(6) uses, and drops the
        // stored wallpaper path, as the empty path checked below shows.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        pick(6);
        a.findViewById(R.id.f_theme_pattern_circle_color_layout).performClick();
        pick(2);
        a.findViewById(R.id.f_theme_pattern_line_color_layout).performClick();
        pick(5);

        // Dragging only moves the label; the size is saved when the finger lifts.
        touch(line, MotionEvent.ACTION_DOWN, 0);
        touch(line, MotionEvent.ACTION_MOVE, line.getWidth());
        // Dragging to the right end shows 15, the largest line width, while the stored width is
        // still 8.
        assertEquals("15", text(a, R.id.f_theme_pattern_line_width_text));
        assertEquals(8, LockTheme.load(ctx).getLineWidth());
        touch(line, MotionEvent.ACTION_UP, line.getWidth());
        touch(dot, MotionEvent.ACTION_DOWN, 0);
        // Down and up at x 0 set the dot size to the least, 5, and save it on lift.
        touch(dot, MotionEvent.ACTION_UP, 0);
        assertEquals("5", text(a, R.id.f_theme_pattern_circle_radius_text));

        LockTheme t = LockTheme.load(ctx);
        assertEquals("", t.getWallpaperPath());
        // Colours are stored as array values: swatch 6 for the background, 2 for dots and 5 for
        // lines.
        assertArrayEquals(new int[]{colors[6], colors[2], colors[5], 5, 15}, new int[]{t.getBackgroundRes(),
                t.getDotColor(), t.getLineColor(), t.getDotSize(), t.getLineWidth()});
        int[] previews = {R.id.f_theme_pattern_background_iv, R.id.f_theme_pattern_circle_color_iv, R.id.f_theme_pattern_line_color_iv};
        for (int i = 0; i < 3; i++) {
            assertEquals(colors[new int[]{6, 2, 5}[i]], ((ColorDrawable) ((ImageView) a.findViewById(previews[i])).getDrawable()).getColor());
        }

        // The lock's pad: a drag from cell 0 to cell 1 draws the line; cell 2 stays a plain dot.
        ConnectPatternView pad = (ConnectPatternView) Robolectric.buildActivity(SecureAppActivity.class).setup().get()
                .findViewById(R.id.v_app_lock_pattern_view);
        // Cells are a third of the width, so width/6 is the first column's centre and 3 * width/6
        // the second's.
        float c = pad.getWidth() / 6f;
        float d = ctx.getResources().getDisplayMetrics().density;
        touch(pad, MotionEvent.ACTION_DOWN, c);
        touch(pad, MotionEvent.ACTION_MOVE, 3 * c);
        String drawn = Device.drawn(pad);
        // Sizes are drawn in pixels: 5 dp and 15 dp are scaled by density, so at density 2 the
        // radius shows as r10 and the width as w30.
        assertTrue(drawn.contains(String.format(" r%.0f %x|", 5 * d, colors[2])));
        assertTrue(drawn.contains(String.format(" w%.0f %x|", 15 * d, colors[5])));
    }

    private static void pick(int swatch) {
        ViewGroup grid = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.getChildAt(swatch).performClick();
    }

    private static void touch(View v, int action, float x) {
        // SeekBars get y 10, inside the bar; other views get y width/6, the same value as the
        // first cell's centre in x.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v instanceof SeekBar ? 10 : v.getWidth() / 6f, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
