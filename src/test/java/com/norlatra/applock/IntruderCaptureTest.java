/*
 * Checks the hidden intruder camera on the lock overlay. Setup installs a home screen and a Chat
 * app, stores Chat as protected, saves pattern 0124 and starts the lock service for Chat, which
 * must add exactly one overlay window. A wrong pattern on that overlay's pad may start the camera;
 * the tests check when a photo is taken, kept as an intruder record, or dropped.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.hiddencam.IntruderRecord;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.service.AppLockService;
import com.norlatra.applock.service.LockActions;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.views.ConnectPatternView;


import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntruderCaptureTest {

	private static final String C = "com.example.chat";
	private final Application app = RuntimeEnvironment.getApplication();
	private View lock;

	@Before
	public void setUp() {
		Device.installHomeScreen();
		Device.installApp(C, "Chat");
		// Stored protected but hidden; the service still locks it.
		Device.storeApp(C, "Chat", true, false);
		new SecurityConfig("", "0124", SecurityConfig.SecurityMethod.SECURITY_METHOD_PATTERN).save(app);
		Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class)
				.putExtra(LockActions.EXTRA_PACKAGE_NAME, C)).create().startCommand(0, 1);
		List<View> views = Device.windows();
		assertEquals(1, views.size());
		lock = views.get(0);
	}

	@After
	public void tearDown() {
		// getInstance is static, so without release the capture would outlive this test into the
		// next.
		if (IntruderCapture.getInstance() != null) IntruderCapture.getInstance().release();
	}

	@Test
	public void wrongPatternTakesPhotoOfIntruderListedOnIntrudersPage() throws Exception {
		AppPrefs.setIntruderCamEnabled(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		CameraView camera = lock.findViewById(R.id.camera);
		// 3, 4, 5 is not the saved 0124, so this counts as a wrong try.
		Device.drawPattern(lock.<ConnectPatternView>findViewById(R.id.v_app_lock_pattern_view), 3, 4, 5);
		assertTrue(camera.isStarted());
		// Within two seconds the shot is taken and the camera stopped again.
		Device.idleFor(2000);
		assertFalse(camera.isStarted());

		List<IntruderRecord> records = AppPrefs.loadIntruderRecords(app);
		assertEquals(1, records.size());
		IntruderRecord record = records.get(0);
		assertEquals(C, record.getPackageName());
		assertEquals("Chat", record.getAppName());
		File photo = new File(record.getImagePath());
		assertEquals(new File(app.getFilesDir(), "intruder_imgs"), photo.getParentFile());
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		// The file starts with the JPEG start-of-image marker.
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
		// No content-resolver inserts, so the photo is kept only as this file.
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The intruders page lists the record by app name.
		settings.openIntruders();
		Device.idle();
		TextView name = (TextView) settings.findViewById(R.id.i_recycler_view_intruder_app_name);
		assertEquals("Chat", name.getText().toString());
	}

	@Test
	public void shotDeliveredAfterTheRightPatternClosedTheLockIsDropped() {
		AppPrefs.setIntruderCamEnabled(app, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ConnectPatternView pad = lock.findViewById(R.id.v_app_lock_pattern_view);
		Device.drawPattern(pad, 3, 4, 5);
		// The right pattern follows before the two seconds pass; the lock closes and the shot that
		// arrives later leaves no record.
		Device.drawPattern(pad, 0, 1, 2, 4);
		Device.idleFor(2000);
		assertTrue(Device.windows().isEmpty());
		assertTrue(AppPrefs.loadIntruderRecords(app).isEmpty());
	}

	@Test
	public void noPhotoWithoutSettingOrPermission() {
		ConnectPatternView pad = lock.findViewById(R.id.v_app_lock_pattern_view);
		CameraView camera = lock.findViewById(R.id.camera);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Device.drawPattern(pad, 3, 4, 5);
		// Setting off: the camera stays off despite the permission.
		assertFalse(camera.isStarted());
		Device.idleFor(2000);
		AppPrefs.setIntruderCamEnabled(app, true);
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		Device.drawPattern(pad, 3, 4, 5);
		// Setting on but permission denied: still no camera.
		assertFalse(camera.isStarted());
		Device.idleFor(2000);
		assertTrue(AppPrefs.loadIntruderRecords(app).isEmpty());
		// Not even the photo folder is created.
		assertFalse(new File(app.getFilesDir(), "intruder_imgs").exists());
	}
}
