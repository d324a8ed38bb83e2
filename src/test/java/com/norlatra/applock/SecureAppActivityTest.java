/*
 * Tests the app's own lock screen when the stored method is a pattern. savePattern() stores the
 * pattern before each test, open() starts SecureAppActivity, pad() finds its ConnectPatternView
 * and opened() reads which activity it started, or null. The tests cover the default look, a right
 * pattern opening settings, a wrong one drawing red and then clearing, and a saved wallpaper file
 * shown as the background.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.activities.SecureAppActivity;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.ConnectPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SecureAppActivityTest {

    @Before
    public void savePattern() {
        SecurityConfig config = SecurityConfig.load(Device.context());
        // The stored value matches the cells 0, 4 and 8 that the tests draw as the right pattern.
        config.setMethodAndValue(SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN, "048");
        config.save(Device.context());
    }

    private Activity open() {
        return Robolectric.buildActivity(SecureAppActivity.class,
                new Intent(Device.context(), SecureAppActivity.class)).setup().get();
    }

    private ConnectPatternView pad(Activity a) {
        return (ConnectPatternView) a.findViewById(R.id.v_app_lock_pattern_view);
    }

    private String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rightPatternOpensSettings() {
        Activity a = open();
        ImageView background = (ImageView) a.findViewById(R.id.a_change_password_background);
        assertEquals(R.drawable.background, shadowOf(background.getDrawable()).getCreatedFromResId());
        ImageView icon = (ImageView) a.findViewById(R.id.v_app_lock_pattern_app_icon);
        assertEquals(R.drawable.ic_launcher_n_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The intent names no app, so the screen shows the app's own icon and the name Security.
        assertEquals("Security", ((TextView) a.findViewById(R.id.v_app_lock_pattern_app_name)).getText().toString());
        Device.drawPattern(pad(a), 0, 4, 8);
        Device.idleFor(700);
        assertEquals(SettingsActivity.class.getName(), opened(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPatternShowsErrorAndClearsPad() {
        Activity a = open();
        Device.drawPattern(pad(a), 0, 1, 2);
        // Device.drawn gives the pad's drawing as text; a wrong pattern draws something in
        // ffff0000, opaque red.
        assertTrue(Device.drawn(pad(a)).contains(" ffff0000|"));
        Device.idleFor(1000);
        assertNull(opened(a));
        // After a second, removing every white ffffffff circle entry must leave nothing, so no red
        // marks or lines remain.
        assertEquals("", Device.drawn(pad(a)).replaceAll("o\\S+ r\\S+ ffffffff\\|", ""));
        Device.drawPattern(pad(a), 0, 4, 8);
        Device.idleFor(700);
        assertEquals(SettingsActivity.class.getName(), opened(a));
    }

    @Test
    public void savedWallpaperIsShown() throws Exception {
        File file = new File(Device.context().getFilesDir(), "wall.png");
        // A 40x60 bitmap saved as PNG in the app's files; the size check at the end recognises it
        // by these numbers.
        Bitmap wall = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wall.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LockTheme theme = LockTheme.load(Device.context());
        theme.setWallpaperPath(Uri.fromFile(file).toString());
        theme.save(Device.context());
        ImageView background = (ImageView) open().findViewById(R.id.a_change_password_background);
        // The image is loaded asynchronously, so the test waits until the background holds a
        // drawable.
        Device.await(() -> background.getDrawable() != null);
        // Picasso fits the decoded file to the view; the decoded one has the saved file's size.
        Bitmap decoded = Device.decoded(background);
        assertEquals("40x60", decoded.getWidth() + "x" + decoded.getHeight());
    }
}
