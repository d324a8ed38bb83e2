/*
 * Tests drive the lock through the accessibility detector. Each event feeds a window-change event
 * to DetectorService, checks that it started AppLockService for that package, and replays that
 * start command on one shared service controller. Setup installs a launcher and two apps, stores
 * Chat as protected and Maps as not, saves the pattern secret the tests draw as cells 0, 1, 2, 4,
 * and turns locking on. Overlay checks go through shown(), which requires exactly one window.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.DetectorService;
import com.norlatra.applock.service.LockActions;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.theme.LockTheme;
import com.norlatra.applock.views.ConnectPatternView;
import com.norlatra.applock.views.PatternSecureView;
import com.norlatra.applock.views.PinSecureView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

	private static final String C = "com.example.chat";
	private final Application app = RuntimeEnvironment.getApplication();
	private final Drawable icon = new ColorDrawable(Color.MAGENTA);
	private DetectorService detector;
	private ServiceController<AppLockService> lock;

	@Before
	public void setUp() {
		Device.installHomeScreen();
		Device.installApp(C, "Chat");
		Device.installApp("com.example.maps", "Maps");
		Device.packages().setApplicationIcon(C, icon);
		Device.storeApp("com.example.chat", "Chat", true, false);
		Device.storeApp("com.example.maps", "Maps", false, false);
		new SecurityConfig("", "0124", SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN).save(app);
		AppPrefs.writeEnabled(app, true);
		// One detector instance serves each test. AppLockService is created later, on the first
		// event.
		detector = Robolectric.buildService(DetectorService.class).create().get();
	}

	@Test
	public void protectedAppIsLockedUntilRightPatternThenUntilHome() throws Exception {
		// A 20 by 20 blue PNG becomes the theme wallpaper, so the lock view's background can be
		// checked by the colour of one pixel.
		File file = new File(app.getFilesDir(), "wall.png");
		Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LockTheme theme = LockTheme.load(app);
		theme.setWallpaperPath(Uri.fromFile(file).toString());
		theme.save(app);

		event(C);
		PatternSecureView view = (PatternSecureView) shown();
		assertEquals("Chat", ((TextView) view.findViewById(R.id.v_app_lock_pattern_app_name)).getText().toString());
		assertSame(icon, ((ImageView) view.findViewById(R.id.v_app_lock_pattern_app_icon)).getDrawable());
		ImageView wall = view.findViewById(R.id.wallpaper_image_view);
		// The wallpaper arrives asynchronously, so the test waits for a drawable before decoding
		// it.
		Device.await(() -> wall.getDrawable() != null);
		assertEquals(Color.BLUE, Device.decoded(wall).getPixel(5, 5));
		// The ad view must have logged something, and the first Crashlytics entry must be the
		// locked package name.
		assertFalse(ShadowLog.getLogsForTag("NativeExpressAdView").isEmpty());
		assertEquals(C, ShadowLog.getLogsForTag("Crashlytics").get(0).msg);

		ConnectPatternView pad = view.findViewById(R.id.v_app_lock_pattern_view);
		// Right pattern: the first cell turns green. After 500 ms, which is past the pad's 300 ms
		// reset delay, the overlay is gone.
		Device.drawPattern(pad, 0, 1, 2, 4);
		assertTrue(firstCellIn(Color.GREEN, pad));
		Device.idleFor(500);
		assertTrue(Device.windows().isEmpty());
		// A repeat event keeps the app unlocked; only after a launcher event does the next event
		// lock it again.
		event(C);
		assertTrue(Device.windows().isEmpty());
		event(Device.LAUNCHER);
		event(C);
		assertTrue(shown() instanceof PatternSecureView);
	}

	@Test
	public void wrongPatternShowsErrorThenClearsAndOtherAppsRemoveTheLock() {
		event(C);
		ConnectPatternView pad = shown().findViewById(R.id.v_app_lock_pattern_view);
		// Cell 5 instead of 4 is wrong, so the first cell turns red and the overlay stays.
		Device.drawPattern(pad, 0, 1, 2, 5);
		assertTrue(firstCellIn(Color.RED, pad));
		shown();
		// After the error, a new drawing starts over, because ACTION_DOWN clears an error mark on
		// the pad.
		Device.idleFor(300);
		Device.drawPattern(pad, 0, 1, 2, 4);
		Device.idleFor(500);
		assertTrue(Device.windows().isEmpty());

		event(Device.LAUNCHER);
		event(C);
		// A re-shown Chat overlay is removed by an event from the unprotected Maps app and, below,
		// by one from a package unknown to the store.
		event("com.example.maps");
		assertTrue(Device.windows().isEmpty());
		event(C);
		shown();
		event("com.example.unknown");
		assertTrue(Device.windows().isEmpty());
	}

	@Test
	public void unsetMethodShowsNoLockAndAPatternViewWithoutAppShowsNoName() {
		// With no method set, a protected app gets no overlay at all.
		new SecurityConfig("", "", SecurityConfig.SecurityMethod.SECURITY_METHOD_NOT_SET).save(app);
		event(C);
		assertTrue(Device.windows().isEmpty());
		// A PatternSecureView built directly, with no app, leaves its name label empty.
		TextView name = new PatternSecureView(app).findViewById(R.id.v_app_lock_pattern_app_name);
		assertEquals("", name.getText().toString());
	}

	@Test
	public void pinMethodShowsPinPadAndOwnEventsOrLockOffStartNothing() {
		new SecurityConfig("1234", "", SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN).save(app);
		event(C);
		assertTrue(shown() instanceof PinSecureView);
		// The detector starts no service for the app's own package, nor for any package once
		// locking is switched off.
		assertNull(detect(app.getPackageName()));
		AppPrefs.writeEnabled(app, false);
		assertNull(detect(C));
	}

	/**
	 * Sends one window-state event and returns the next service start that Robolectric recorded,
	 * or null when none was started.
	 */
	private Intent detect(String pkg) {
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName(pkg);
		detector.onAccessibilityEvent(e);
		return shadowOf(app).getNextStartedService();
	}

	private void event(String pkg) {
		Intent sent = detect(pkg);
		assertEquals(AppLockService.class.getName(), sent.getComponent().getClassName());
		assertEquals(pkg, sent.getStringExtra(LockActions.EXTRA_PACKAGE_NAME));
		// The first event builds and creates the service once and later events reuse it, so state
		// such as the unlocked app carries from one event to the next.
		if (lock == null) lock = Robolectric.buildService(AppLockService.class, sent).create();
		lock.withIntent(sent).startCommand(0, 1);
		Device.idle();
	}


	private View shown() {
		assertEquals(1, Device.windows().size());
		return Device.windows().get(0);
	}

	/** Whether the pad draws its first cell, the first circle after the lines, in this colour. */
	private static boolean firstCellIn(int color, View pad) {
		// Device.drawn gives a text record of the draw calls. The regex skips to the first token
		// starting with o, then expects a token, one starting with r, and the colour in lower-case
		// hex followed by a bar; green is ff00ff00.
		return Device.drawn(pad).matches(String.format("[^o]*o\\S+ r\\S+ %x\\|.*", color));
	}
}
