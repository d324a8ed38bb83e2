/*
 * Checks the app picker opened from settings against six stored apps, four visible and two hidden.
 * Setup stores the rows in Realm, opens settings and taps its choose-apps row; rows() reads the
 * list text and tap() clicks a row found by that text. Each test checks the on-screen order and
 * the protection flags Realm then holds.
 */
package com.norlatra.applock;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.LockActions;
import io.realm.Realm;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {

    private SettingsActivity activity;

    /**
     * Package names come from the lower-cased name, so "Launcher" gets com.example.launcher, the
     * package Device.installHomeScreen installs.
     */
    private static void store(String name, boolean protect, boolean visible) {
        Device.storeApp("com.example." + name.toLowerCase(), name, protect, visible);
    }

    /**
     * Includes hidden apps, and sorts so the check does not rely on Realm's order.
     */
    private static List<String> storedProtected() {
        return Realm.getDefaultInstance().where(ApplicationData.class).equalTo("protectionEnabled", true)
                .findAll().stream().map(ApplicationData::getName).sorted().collect(Collectors.toList());
    }

    @Before
    public void openPicker() {
        store("Bank", true, true);
        store("Notes", true, true);
        store("Maps", false, true);
        store("Camera", false, true);
        store("Settings", true, false);
        store("Launcher", false, false);
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Device.context(), SettingsActivity.class)).setup().get();
        activity.findViewById(R.id.settings_choose_apps).performClick();
        Device.idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.f_applications_picker_recycler_view);
    }

    /** The rows on screen, top to bottom: divider texts and app names. */
    private List<String> rows() {
        // Runs a second of delayed main-thread work first, so a tapped row has finished moving
        // before the list is read.
        Device.idleFor(1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = list().findViewHolderForAdapterPosition(i).itemView;
            View name = row.findViewById(R.id.i_app_picker_name);
            // Divider rows have no name view; the row itself is the TextView.
            rows.add(((TextView) (name != null ? name : row)).getText().toString());
        }
        return rows;
    }

    private void tap(String name) {
        list().findViewHolderForAdapterPosition(rows().indexOf(name)).itemView.performClick();
    }

    @Test
    public void visibleAppsInTwoPartsByNameAndATapMovesTheRowAcross() {
        assertEquals(asList("Protected", "Bank", "Notes", "Not protected", "Camera", "Maps"), rows());
        tap("Maps");
        // A tapped row crosses the divider and stays next to it, not in name order: Maps lands
        // after Notes, and later Bank goes first below the divider.
        assertEquals(asList("Protected", "Bank", "Notes", "Maps", "Not protected", "Camera"), rows());
        tap("Bank");
        assertEquals(asList("Protected", "Notes", "Maps", "Not protected", "Bank", "Camera"), rows());
        // Hidden Settings keeps its protection, so three names are stored against two shown.
        assertEquals(asList("Maps", "Notes", "Settings"), storedProtected());

        activity.onBackPressed();
        Device.idle();
        assertEquals(true, activity.findViewById(R.id.settings_choose_apps).isShown());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndClearingRestoresTheList() {
        TextView search = (TextView) activity.findViewById(R.id.search_src_text);
        search.setText("M");
        // Camera matches through its lower-case m; the empty protected part still shows its
        // divider.
        assertEquals(asList("Protected", "Not protected", "Camera", "Maps"), rows());
        tap("Camera");
        tap("Maps");
        assertEquals(asList("Protected", "Camera", "Maps", "Not protected"), rows());
        search.setText("");
        // Clearing the search rebuilds both parts in name order.
        assertEquals(asList("Protected", "Bank", "Camera", "Maps", "Notes", "Not protected"), rows());
    }

    @Test
    public void menuProtectsAllAppsOrNone() {
        // Protects every visible app and re-sorts the list; hidden Launcher stays unprotected in
        // the store.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(asList("Protected", "Bank", "Camera", "Maps", "Notes", "Not protected"), rows());
        assertEquals(asList("Bank", "Camera", "Maps", "Notes", "Settings"), storedProtected());
        // The hidden home screen stays unprotected, so Home shows no lock.
        Device.installHomeScreen();
        int windows = Device.windows().size();
        // Opening the home screen's package through the service must not add an overlay window.
        Robolectric.buildService(AppLockService.class, new Intent(Device.context(), AppLockService.class)
                .putExtra(LockActions.EXTRA_PACKAGE_NAME, Device.LAUNCHER)).create().startCommand(0, 1);
        assertEquals(windows, Device.windows().size());
        // Unprotects every visible app; hidden Settings keeps its flag.
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(asList("Protected", "Not protected", "Bank", "Camera", "Maps", "Notes"), rows());
        assertEquals(asList("Settings"), storedProtected());
    }
}
