/*
 * Robolectric test that starts TutorialActivity on a fake device and checks the Realm rows it
 * writes for installed apps. The expected flags show keyword-named apps and WhatsApp as protected
 * and visible. Settings and the package installer are protected but hidden. A plain app is only
 * visible. The home screen is neither. The bare PackageInfo gets no row. Running the tutorial a
 * second time must not add rows.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.realm.Realm;

import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AppDataLoaderTest {

    private List<ApplicationData> runTutorial() {
        Robolectric.buildActivity(TutorialActivity.class, new Intent(Device.context(), TutorialActivity.class)).setup();
        return Realm.getDefaultInstance().where(ApplicationData.class).findAll();
    }

    @Test
    public void tutorialFillsOneRowPerLaunchableAppOnce() {
        // Runs AsyncTask work on the calling thread, so the rows exist by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.signOwnPackage();
        Device.installHomeScreen();
        Device.installApp("com.android.settings", "Settings");
        // Eight apps named by keyword; each shows up as PV in the expected map.
        for (String k : "sms mms messages phone telephone gallery photos album".split(" ")) {
            Device.installApp("com.example." + k, k);
        }
        Device.installApp("com.whatsapp", "WhatsApp");
        Device.installApp("com.example.notes", "Notes");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        Device.packages().installPackage(service);

        List<ApplicationData> rows = runTutorial();
        // TreeMap sorts by package name, so the string check does not depend on row order. Each
        // value is P or - for protection, then V or - for visibility.
        TreeMap<String, String> flags = new TreeMap<>();
        for (ApplicationData d : rows) {
            flags.put(d.getPackageName(), (d.isProtectionEnabled() ? "P" : "-") + (d.isVisibleForUser() ? "V" : "-"));
        }
        assertEquals("{com.android.packageinstaller=P-, com.android.settings=P-, com.example.album=PV, "
                + "com.example.gallery=PV, com.example.launcher=--, com.example.messages=PV, com.example.mms=PV, "
                + "com.example.notes=-V, com.example.phone=PV, com.example.photos=PV, com.example.sms=PV, "
                + "com.example.telephone=PV, com.whatsapp=PV}", flags.toString());
        // The package installer row comes last, with an empty name and the default icon; no app of
        // that package was installed in this test.
        ApplicationData last = rows.get(rows.size() - 1);
        assertEquals("com.android.packageinstaller", last.getPackageName());
        assertEquals("", last.getName());
        assertEquals(R.drawable.ic_launcher_n_bg, last.getIcon());

        // A second run on the same Realm must keep the count, so existing rows are not duplicated.
        assertEquals(rows.size(), runTutorial().size());
    }
}
