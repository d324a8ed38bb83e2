/*
 * Exercises the PIN tab of the settings screen. pinPage() opens settings, clicks through to the
 * page behind settings_choose_background and selects its second tab; enter() taps digits, and
 * says() reads the instruction line. A PIN typed twice alike becomes the SecurityConfig secret,
 * differing entries shake the dots and start over, and a saved PIN makes the app's own lock screen
 * show the keypad instead of the pattern view.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatra.applock.activities.SecureAppActivity;
import com.norlatra.applock.security.PasswordChecker;
import com.norlatra.applock.security.model.SecurityConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinFragmentTest {

    /**
     * Key ids indexed by digit, so KEYS[c - '0'] turns a PIN character into its button; '5'
     * becomes index 5.
     */
    private static final int[] KEYS = {R.id.iv_zero, R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four,
            R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight, R.id.iv_nine};

    @Test
    public void pinEnteredTwiceBecomesTheLocksSecret() {
        Activity a = pinPage();
        assertEquals("Enter a new PIN", says(a));
        enter(a, "2580");
        assertEquals("Confirm PIN", says(a));
        enter(a, "2580");
        assertEquals("PIN saved", says(a));
        SecurityConfig config = SecurityConfig.load(a);
        assertEquals(SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN, config.getMethod());
        assertEquals("2580", config.getPin());
        // PasswordChecker accepts the saved PIN, so saving and checking agree.
        assertTrue(new PasswordChecker(a).isPasswordValid("2580"));
    }

    @Test
    public void differentPinsShakeTheDotsAndStartOver() {
        Activity a = pinPage();
        enter(a, "1234");
        enter(a, "4321");
        assertEquals("PINs differ, try again", says(a));
        assertNotNull(a.findViewById(R.id.dotsLayout_prefs).getAnimation());
        // Nothing is saved after a mismatch; the method stays unset.
        assertEquals(SecurityConfig.SecurityMethod.SECURITY_METHOD_NOT_SET, SecurityConfig.load(a).getMethod());
        enter(a, "4321");
        assertEquals("Confirm PIN", says(a));
        enter(a, "4321");
        assertEquals("4321", SecurityConfig.load(a).getPin());
    }

    @Test
    public void savedPinOpensTheAppsOwnLockScreen() {
        Activity a = pinPage();
        enter(a, "1997");
        enter(a, "1997");
        Activity lock = Robolectric.buildActivity(SecureAppActivity.class).setup().get();
        // With a PIN saved, the lock screen has no pattern view.
        assertNull(lock.findViewById(R.id.v_app_lock_pattern_view));
        enter(lock, "1996");
        // After a full second of idle time a wrong PIN has still started nothing.
        Device.idleFor(1000);
        assertNull(shadowOf(lock).getNextStartedActivity());
        enter(lock, "1997");
        // Idles 700 ms before checking, which covers any delay between the last digit and settings
        // starting.
        Device.idleFor(700);
        assertEquals(SettingsActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    private static Activity pinPage() {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.settings_choose_background).performClick();
        Device.idle();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.settings_tabs);
        assertEquals("PATTERN PIN", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        Device.idle();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.settings_pager)).getCurrentItem());
        return a;
    }

    /** Waits out the pad's reset after the last entry, then taps the digits. */
    private static void enter(Activity a, String pin) {
        Device.idleFor(300);
        for (char c : pin.toCharArray()) {
            a.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String says(Activity a) {
        return ((TextView) a.findViewById(R.id.f_pin_instruction)).getText().toString();
    }
}
