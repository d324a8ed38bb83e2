/*
 * Checks the settings screen against stored state. open() builds SettingsActivity through setup
 * and returns its controller, so a test can pause and restart it; storeProtected() stores apps
 * with icons as protected rows. The tests cover the row of protected app icons with its overflow
 * count, the lock switch written through AppPrefs, the hidden camera switch tied to the CAMERA
 * runtime permission and to the intruders row, and the two store links.
 */
package com.norlatra.applock;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.norlatra.applock.storage.AppPrefs;
import com.rm.rmswitch.RMSwitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private static ActivityController<SettingsActivity> open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Device.context(), SettingsActivity.class)).setup();
    }

    /**
     * Stores com.example.app<from> up to app<to - 1>, each with its own ColorDrawable, so icons
     * can be matched by identity.
     */
    private static void storeProtected(int from, int to) {
        for (int i = from; i < to; i++) {
            Device.packages().setApplicationIcon("com.example.app" + i, new ColorDrawable(i));
            Device.storeApp("com.example.app" + i, "App " + i, true, true);
        }
    }

    @Test
    public void protectedAppsRowShowsWhatFitsAndCountsTheRest() throws Exception {
        storeProtected(0, 2);
        SettingsActivity few = open().get();
        RecyclerView row = (RecyclerView) few.findViewById(R.id.settings_recycler_apps);
        // Two apps fit, so both icons show and the count text stays empty.
        assertEquals(2, row.getChildCount());
        assertSame(few.getPackageManager().getApplicationIcon("com.example.app1"),
                ((ImageView) row.getChildAt(1)).getDrawable());
        assertEquals("", ((TextView) few.findViewById(R.id.text)).getText().toString());

        storeProtected(2, 12);
        SettingsActivity many = open().get();
        row = (RecyclerView) many.findViewById(R.id.settings_recycler_apps);
        String more = ((TextView) many.findViewById(R.id.text)).getText().toString();
        // With twelve stored, the row shows only what fits and the text counts the rest; for
        // example 8 shown leaves "and 4 more" above "apps".
        assertTrue(more, more.matches("and [1-9]\\d* more\napps"));
        assertEquals(row.getAdapter().getItemCount(), row.getChildCount());
        // Shown plus counted must make all twelve.
        assertEquals(12, row.getChildCount() + Integer.parseInt(more.replaceAll("\\D", "")));
    }

    @Test
    public void lockSwitchStartsFromStoredFlagAndStoresEachToggle() {
        AppPrefs.writeEnabled(Device.context(), true);
        SettingsActivity activity = open().get();
        RMSwitch active = (RMSwitch) activity.findViewById(R.id.settings_active_layout_switch);
        assertTrue(active.isChecked());
        active.performClick();
        assertFalse(AppPrefs.isEnabled(activity));
        active.performClick();
        assertTrue(AppPrefs.isEnabled(activity));
    }

    /** Answers the CAMERA request as Android does (-1: RESULT_OK / denied, 0: granted). */
    private static void answerCamera(SettingsActivity activity, boolean grant) {
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // Delivers the answer as the result of the activity the permission request started, with
        // the names and results extras that the platform's permission screen returns; granting
        // first also updates the application's permission state.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
    }

    @Test
    public void hiddenCamNeedsSettingAndPermissionForIntrudersRow() {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity activity = controller.get();
        RMSwitch cam = (RMSwitch) activity.findViewById(R.id.settings_hidden_cam_layout_switch);
        View intruders = activity.findViewById(R.id.settings_intruders_images);
        assertFalse(intruders.isShown());

        // On without the permission: stored and asked for; a refusal turns it off.
        cam.performClick();
        // The setting is stored on the click, before the permission is answered.
        assertTrue(AppPrefs.isIntruderCamEnabled(activity));
        answerCamera(activity, false);
        assertFalse(cam.isChecked() || intruders.isShown());
        cam.performClick();
        answerCamera(activity, true);
        assertTrue(cam.isChecked() && intruders.isShown());

        // Permission taken away meanwhile: the refresh on return turns it all off.
        controller.pause().stop();
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // Going back through restart and resume reruns the screen's refresh, which finds the
        // permission gone.
        controller.restart().resume().postResume();
        assertFalse(cam.isChecked() || intruders.isShown() || AppPrefs.isIntruderCamEnabled(activity));

        // With the permission held, on shows the row at once.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        cam.performClick();
        assertTrue(intruders.isShown());
    }

    @Test
    public void rateAndOtherAppsOpenTheStorePages() {
        SettingsActivity activity = open().get();
        int[] rows = {R.id.settings_rate_button, R.id.settings_other_apps};
        // Store pages in row order: the app's own details page, then a publisher search.
        String[] pages = {"details?id=com.norlatra.applock", "search?q=pub:Norlatra"};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://" + pages[i], store.getDataString());
        }
    }
}
