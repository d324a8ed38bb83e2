/*
 * Checks where the launcher entry leads after different stored states. Each test sets preferences
 * or installs apps, then launch() resolves the package's launch intent, starts the splash activity
 * with it, and reads which activity the splash started before finishing. A fresh install goes to
 * the tutorial and a finished setup goes to the lock screen. An app list not yet filled is written
 * into Realm before the lock screen opens.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlatra.applock.activities.SecureAppActivity;
import com.norlatra.applock.activities.SplashScreenActivity;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    /** Starts the launcher activity as the home screen does; returns the screen it opens. */
    private String launch() {
        // The intent comes from the package manager, as a home screen gets it, so the next
        // assertion fails if the manifest's launcher entry moves away from the splash.
        Intent i = Device.context().getPackageManager().getLaunchIntentForPackage(Device.context().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), i.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, i).setup().get();
        // The splash only routes: it must have finished itself once it has started the next
        // screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTutorial() {
        Device.signOwnPackage();
        assertEquals(TutorialActivity.class.getName(), launch());
        // The first Fabric log line must name Crashlytics, so crash reporting is set up on this
        // first-run path.
        assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.contains("Crashlytics"));
    }

    @Test
    public void onceSetUpOpensLockScreen() {
        AppPrefs.setFirstTime(Device.context(), false);
        assertEquals(SecureAppActivity.class.getName(), launch());
    }

    @Test
    public void unfilledListIsFilledBeforeLockScreen() {
        // AsyncTask work now runs at once on the calling thread, so the list fill is complete when
        // launch() returns and the checks below can see it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.installApp("com.example.notes", "Notes");
        AppPrefs.setFirstTime(Device.context(), false);
        AppPrefs.setDatabaseFilled(Device.context(), false);
        assertEquals(SecureAppActivity.class.getName(), launch());
        assertTrue(AppPrefs.isDatabaseFilled(Device.context()));
        ApplicationData notes = Realm.getDefaultInstance().where(ApplicationData.class)
                .equalTo("packageName", "com.example.notes").findFirst();
        assertEquals("Notes", notes.getName());
    }
}
