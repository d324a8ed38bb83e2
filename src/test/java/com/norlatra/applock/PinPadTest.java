/*
 * Tests the keypad overlay that AppLockService shows over a protected app when the stored method
 * is a PIN. setUp stores a protected Chat row and the PIN 2580, starts the service for that
 * package and keeps its single window as pad. tap() clicks digit keys and dots() reads the
 * drawable resource each of the four dots was made from. A right entry removes the overlay after a
 * short wait; delete and a wrong PIN fill, shake and clear the dots.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.LockActions;
import com.norlatra.applock.views.PinSecureView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

	private static final String C = "com.example.chat";
	private static final int[] KEYS = {R.id.iv_zero, R.id.iv_one, R.id.iv_two, R.id.iv_three,
			R.id.iv_four, R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight, R.id.iv_nine};
	private static final int[] DOTS = {R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4};
	/**
	 * Resource ids of a filled and an empty dot, compared with the id each dot's drawable was
	 * created from.
	 */
	private static final int DOT = R.drawable.dot, EMPTY = R.drawable.empty;
	private final Context app = Device.context();
	private View pad;

	@Before
	public void setUp() {
		Device.installHomeScreen();
		Device.installApp(C, "Chat");
		Device.storeApp(C, null, true, false);
		new SecurityConfig("2580", "", SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN).save(app);
		Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class)
				.putExtra(LockActions.EXTRA_PACKAGE_NAME, C)).create().startCommand(0, 1);
		assertEquals(1, Device.windows().size());
		pad = Device.windows().get(0);
	}

	@Test
	public void rightPinTappedKeyByKeyUnlocks() {
		// Each key must show the drawable named after its digit, so key 7 shows pin_key_7.
		for (int d = 0; d < 10; d++) {
			assertEquals(app.getResources().getIdentifier("pin_key_" + d, "drawable", app.getPackageName()),
					shadowOf(((ImageView) pad.findViewById(KEYS[d])).getDrawable()).getCreatedFromResId());
		}
		View delete = pad.findViewById(R.id.delete_pin_view);
		assertEquals(View.INVISIBLE, delete.getVisibility());
		tap(2);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertArrayEquals(new int[]{DOT, EMPTY, EMPTY, EMPTY}, dots());
		tap(5, 8);
		assertArrayEquals(new int[]{DOT, DOT, DOT, EMPTY}, dots());
		tap(0);
		// Still one window right after the fourth digit; the overlay only goes after the wait
		// below.
		assertEquals(1, Device.windows().size());
		Device.idleFor(500);
		assertTrue(Device.windows().isEmpty());
	}

	@Test
	public void deleteAndWrongPinShakeThenClear() {
		// A pad built later, such as the settings PIN tab's, leaves this pad's reset alone.
		new PinSecureView(app);
		tap(2, 5, 1);
		pad.findViewById(R.id.delete_pin_view).performClick();
		// Delete clears only the last dot: 2, 5, 1 becomes 2, 5.
		assertArrayEquals(new int[]{DOT, DOT, EMPTY, EMPTY}, dots());
		// Adding 8 and 9 gives 2589, four digits unlike 2580, so the dot row gets a shake
		// animation.
		tap(8, 9);
		assertNotNull(pad.findViewById(R.id.dotsLayout_prefs).getAnimation());
		Device.idleFor(1000);
		assertArrayEquals(new int[]{EMPTY, EMPTY, EMPTY, EMPTY}, dots());
		assertEquals(1, Device.windows().size());
		// Once cleared, the pad takes a fresh entry, and 2580 unlocks.
		tap(2, 5, 8, 0);
		Device.idleFor(500);
		assertTrue(Device.windows().isEmpty());
	}

	private void tap(int... digits) {
		for (int d : digits) pad.findViewById(KEYS[d]).performClick();
	}

	private int[] dots() {
		int[] res = new int[4];
		for (int i = 0; i < 4; i++) {
			res[i] = shadowOf(((ImageView) pad.findViewById(DOTS[i])).getDrawable()).getCreatedFromResId();
		}
		return res;
	}

}
