/*
 * Walks the change-pattern flow as a user does: settings starts ChangePassword for a result, the
 * pattern is drawn twice on its pad, and the result intent is fed back to settings, which saves
 * the SecurityConfig that the tests then load. The fields carry the settings activity, the request
 * intent and the screen from open() to returnResult().
 */
package com.norlatra.applock;

import static android.app.Activity.RESULT_OK;
import static com.norlatra.applock.security.model.SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN;
import static com.norlatra.applock.security.model.SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.norlatra.applock.activities.ActivityActions;
import com.norlatra.applock.activities.ChangePassword;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.views.ConnectPatternView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private SettingsActivity settings;
    private Intent ask;
    private ChangePassword screen;

    /** Opens the change-pattern screen from the settings row, as the user does. */
    private ConnectPatternView open() {
        settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Device.context(), SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.settings_set_password_layout).performClick();
        // returnResult passes this intent back, so settings receives the result for the request it
        // made.
        ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ActivityActions.changePasswordAction, ask.getAction());
        screen = Robolectric.buildActivity(ChangePassword.class, ask).setup().get();
        assertEquals("Set new pattern", instruction());
        return (ConnectPatternView) screen.findViewById(R.id.v_app_lock_pattern_view);
    }

    private String instruction() {
        return ((TextView) screen.findViewById(R.id.v_app_lock_pattern_app_name)).getText().toString();
    }

    private void draw(ConnectPatternView pad, int... cells) {
        Device.drawPattern(pad, cells);
        // Advances the main-thread clock half a second, so work the screen posts with a delay
        // after a pattern runs before the next check.
        Device.idleFor(500);
    }

    /** Hands the screen's result ("password", "security_method") back to settings, as Android does. */
    private SecurityConfig returnResult() {
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(settings).receiveResult(ask, RESULT_OK, shadowOf(screen).getResultIntent());
        // Reads what settings stored on receiving the result, not the result intent itself.
        return SecurityConfig.load(settings);
    }

    @Test
    public void newPatternDrawnTwiceIsReturnedAndSaved() {
        ConnectPatternView pad = open();
        draw(pad, 0, 1, 2, 5);
        assertEquals("Confirm pattern", instruction());
        draw(pad, 0, 1, 2, 5);
        SecurityConfig saved = returnResult();
        assertEquals(SECURITY_METHOD_PATTERN, saved.getMethod());
        // The pattern is saved as its cell indices in drawing order: 0, 1, 2, 5 give "0125".
        assertEquals("0125", saved.getPattern());
    }

    @Test
    public void differentPatternsAskAgainAndAStoredPinIsReplacedByThePattern() {
        new SecurityConfig("1234", "", SECURITY_METHOD_PIN).save(Device.context());
        ConnectPatternView pad = open();
        draw(pad, 0, 1, 2);
        draw(pad, 6, 7, 8);
        // A confirmation that differs from the first pattern shows this and keeps the screen open.
        assertEquals("Wrong pattern, try again", instruction());
        assertFalse(screen.isFinishing());
        // The mismatch starts over, so a fresh pair of matching draws is needed.
        draw(pad, 3, 4, 5);
        draw(pad, 3, 4, 5);
        SecurityConfig saved = returnResult();
        assertEquals(SECURITY_METHOD_PATTERN, saved.getMethod());
        assertEquals("345", saved.getPattern());
        // Saving the pattern clears the earlier PIN rather than keeping both.
        assertEquals("", saved.getPin());
    }
}
