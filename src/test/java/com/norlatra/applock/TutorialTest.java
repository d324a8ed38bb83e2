/*
 * Robolectric tests walk TutorialActivity's setup flow: welcome page, accessibility page,
 * permission to draw over apps, drawing and confirming a pattern, a closing page, then
 * SettingsActivity. Every test begins with start(), which builds and shows the activity. The
 * helpers then read and tap whichever page is on top, answer with RESULT_OK the system settings
 * screens the activity opens for a result, and draw patterns through Device. Global Android state
 * that the helpers set, the enabled accessibility services and the overlay permission, decides
 * whether a step advances or stays.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.DetectorService;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.tutorial.TutorialActivity;
import com.norlatra.applock.views.ConnectPatternView;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private TutorialActivity start() {
        Device.signOwnPackage();
        // AsyncTask background work runs on the calling thread, so the activity's tasks finish
        // without a separate executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(TutorialActivity.class,
                new Intent(Device.context(), TutorialActivity.class)).setup().get();
    }

    /** The page the user sees: the setup container lies above the stacked tutorial pages. */
    private View page(Activity a) {
        ViewGroup g = a.findViewById(R.id.a_tutorial_root_fragment_container);
        // An empty container means no step page is attached there, so the stacked tutorial pages
        // are searched instead; in either group the last child is the one drawn on top.
        if (g.getChildCount() == 0) g = a.findViewById(R.id.tutorial_root_layout);
        return g.getChildAt(g.getChildCount() - 1);
    }

    private static final int INSTRUCTION = R.id.f_security_instruction_view;

    private String title(Activity a) {
        return text(a, R.id.f_tutorial_title_container);
    }

    private String text(Activity a, int id) {
        // The page must hold a TextView with that id: a missing view ends in a
        // NullPointerException, another view type in a ClassCastException.
        return ((TextView) page(a).findViewById(id)).getText().toString();
    }

    private void tap(Activity a) {
        page(a).findViewById(R.id.f_tutorial_button_container).performClick();
        // Device.idle is called after the click so the caller reads the page the click led to.
        Device.idle();
    }

    /** Robolectric's ViewAnimator shadow flips the shown child but not the field getNextView
     * reads, so each image lands in child 1 there. */
    private int image(Activity a) {
        ImageView v = (ImageView) ((ImageSwitcher) a.findViewById(R.id.tutorial_image_switcher)).getChildAt(1);
        // The shadow records which drawable resource the image was loaded from, so the result
        // compares directly with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private void returnFrom(Activity a, String action) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        // The started intent is passed back because the shadow finds the request code by that
        // intent; a null r, when nothing was started, fails on the line above.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Device.idle();
    }

    private void enableService(Activity a) {
        // Writes the flattened DetectorService component name as the whole list of enabled
        // services, which the activity reads when the settings screen returns.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(a, DetectorService.class).flattenToString());
    }

    private void draw(Activity a, int... cells) {
        Device.drawPattern((ConnectPatternView) page(a).findViewById(R.id.v_app_lock_pattern_view), cells);
    }

    /** From the accessibility page: the service is turned on, drawing over apps already allowed. */
    private void toSecurityStep(Activity a) {
        tap(a);
        enableService(a);
        returnFrom(a, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // With the permission already granted, the next tap leaves the drawing-over-apps page
        // without opening its settings screen, as the second test checks.
        ShadowSettings.setCanDrawOverlays(true);
        tap(a);
    }

    @Test
    public void setupRunsFromStartToSettings() {
        TutorialActivity a = start();
        assertFalse(Realm.getDefaultInstance().isEmpty());
        assertEquals("Welcome to Security", title(a));
        assertTrue(text(a, R.id.f_tutorial_subtitle_container).startsWith("Security locks the apps"));
        assertEquals("Start", text(a, R.id.f_tutorial_button_container));
        assertEquals(R.drawable.img_2, image(a));
        tap(a);
        assertEquals("Turn on accessibility", title(a));
        assertEquals(R.drawable.img_3, image(a));
        tap(a);
        enableService(a);
        returnFrom(a, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertEquals("Allow drawing over other apps", title(a));
        assertEquals(R.drawable.img_5, image(a));
        tap(a);
        // peek leaves the intent queued for returnFrom; the overlay screen is asked for this
        // package through a package: URI.
        assertEquals("package:" + a.getPackageName(),
                shadowOf(a).peekNextStartedActivityForResult().intent.getDataString());
        returnFrom(a, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals("Draw security pattern", text(a, INSTRUCTION));
        assertEquals(R.drawable.img_6, image(a));
        draw(a, 0, 4, 8);
        assertEquals("Confirm pattern", text(a, INSTRUCTION));
        // Drawing the same cells a second time confirms; cells 0, 4 and 8 are saved as the pattern
        // string 048.
        draw(a, 0, 4, 8);
        SecurityConfig config = SecurityConfig.load(a);
        assertEquals(SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN, config.getMethod());
        assertEquals("048", config.getPattern());
        assertEquals("Congratulations!", title(a));
        // Tapping the closing page clears the first-time flag, enables locking, starts
        // SettingsActivity and finishes the tutorial.
        tap(a);
        assertFalse(AppPrefs.isFirstTime(a));
        assertTrue(AppPrefs.isEnabled(a));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void accessibilityStepWaitsForServiceAndGrantedOverlayAdvancesAtOnce() {
        TutorialActivity a = start();
        tap(a);
        tap(a);
        // The service was not enabled, so returning from accessibility settings keeps the user on
        // the same page.
        returnFrom(a, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertEquals("Turn on accessibility", title(a));
        assertEquals(R.drawable.img_3, image(a));
        toSecurityStep(a);
        // Both settings screens already opened were answered by returnFrom, so null here means the
        // overlay step opened nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("Draw security pattern", text(a, INSTRUCTION));
    }

    @Test
    public void differentPatternsStartOver() {
        TutorialActivity a = start();
        tap(a);
        toSecurityStep(a);
        draw(a, 0, 4, 8);
        Device.idleFor(1000);
        draw(a, 0, 1, 2);
        // A second drawing that differs from the first gives this message and saves nothing; the
        // next two matching drawings start afresh and are saved.
        assertEquals("Wrong pattern, try again", text(a, INSTRUCTION));
        assertEquals(SecurityConfig.SecurityMethod.SECURITY_METHOD_NOT_SET, SecurityConfig.load(a).getMethod());
        Device.idleFor(1000);
        draw(a, 2, 4, 6);
        Device.idleFor(1000);
        draw(a, 2, 4, 6);
        assertEquals("246", SecurityConfig.load(a).getPattern());
    }

    @Test
    public void backOnLaterStepReturnsToStartPage() {
        TutorialActivity a = start();
        tap(a);
        toSecurityStep(a);
        // Both halves of the press are sent, as the platform's Back handling completes on the
        // key-up that follows a tracked key-down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.idle();
        // On a later step Back goes to the welcome page instead of closing the activity, and the
        // flow can be started again from there.
        assertFalse(a.isFinishing());
        assertEquals("Welcome to Security", title(a));
        assertEquals(R.drawable.img_2, image(a));
        tap(a);
        assertEquals("Turn on accessibility", title(a));
        assertEquals(R.drawable.img_3, image(a));
    }
}
