/*
 * Drives PackageListener with package broadcasts shaped as the system sends them and follows the
 * PackageAddedDialog service it starts. broadcast() fires the intent, builds any requested service
 * through Robolectric and checks that exactly one overlay window appeared; find() reads a
 * package's Realm row. The tests cover storing a new app, the overlay's protect and cancel
 * buttons, deleting the row on a real removal, one overlay replacing another, and skipping the
 * launcher and replaced packages.
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.receivers.PackageListener;
import com.norlatra.applock.service.PackageAddedDialog;

import io.realm.Realm;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageListenerTest {

	private static final String C = "com.example.chat";
	/**
	 * The receiver gets this one application, so its service starts are recorded where
	 * getNextStartedService() looks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void installedAppIsStoredAndProtectChoiceLocksIt() {
		Drawable icon = new ColorDrawable(Color.CYAN);
		Device.installApp(C, "Chat");
		Device.packages().setApplicationIcon(C, icon);
		// A fresh install is stored unprotected and visible before the user picks anything in the
		// overlay.
		PackageAddedDialog dialog = broadcast(Intent.ACTION_PACKAGE_ADDED, C, false);
		ApplicationData row = find(C);
		assertEquals("Chat", row.getName());
		assertFalse(row.isProtectionEnabled());
		assertTrue(row.isVisibleForUser());

		View view = Device.windows().get(0);
		assertEquals("Chat", ((TextView) view.findViewById(R.id.v_package_dialog_app_name)).getText().toString());
		assertSame(icon, ((ImageView) view.findViewById(R.id.v_package_dialog_app_icon)).getDrawable());
		// Protect turns on the row's flag, removes the overlay and stops the service itself.
		view.findViewById(R.id.v_package_dialog_button_protect).performClick();
		assertTrue(find(C).isProtectionEnabled());
		assertTrue(Device.windows().isEmpty());
		assertTrue(shadowOf(dialog).isStoppedBySelf());
	}

	@Test
	public void cancelOnlyRemovesOverlayAndRemovalDeletesRow() {
		Device.installApp(C, "Chat");
		PackageAddedDialog dialog = broadcast(Intent.ACTION_PACKAGE_ADDED, C, false);
		Device.windows().get(0).findViewById(R.id.v_package_dialog_button_cancel).performClick();
		assertTrue(Device.windows().isEmpty());
		// Cancel removes the overlay without stopSelf, so the service keeps running.
		assertFalse(shadowOf(dialog).isStoppedBySelf());
		assertFalse(find(C).isProtectionEnabled());

		Device.packages().removePackage(C);
		// A removal marked as replacing is part of an update: no service starts and the row stays.
		assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, C, true));
		assertNotNull(find(C));
		// A real removal deletes the row, again without starting the service.
		assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, C, false));
		assertNull(find(C));
	}

	@Test
	public void secondInstallReplacesTheFirstDialog() {
		Device.installApp(C, "Chat");
		Device.installApp("com.example.maps", "Maps");
		PackageAddedDialog dialog = broadcast(Intent.ACTION_PACKAGE_ADDED, C, false);
		new PackageListener().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.fromParts("package", "com.example.maps", null)).putExtra(Intent.EXTRA_UID, 10124));
		// Hands the second start, with start id 2, to the running service; it must swap the Chat
		// overlay for the Maps one rather than add a second window.
		dialog.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertEquals(1, Device.windows().size());
		View view = Device.windows().get(0);
		assertEquals("Maps", ((TextView) view.findViewById(R.id.v_package_dialog_app_name)).getText().toString());
		view.findViewById(R.id.v_package_dialog_button_cancel).performClick();
		assertTrue(Device.windows().isEmpty());
	}

	@Test
	public void launcherAndReplacedAppsAreNotOffered() {
		Device.installHomeScreen();
		assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, Device.LAUNCHER, false));
		Device.installApp(C, "Chat");
		assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, C, true));
		assertNull(find(Device.LAUNCHER));
		assertNull(find(C));
	}

	/** Sends the broadcast as the system does and starts the dialog service it asks for, if any. */
	private PackageAddedDialog broadcast(String action, String pkg, boolean replacing) {
		Intent intent = new Intent(action, Uri.fromParts("package", pkg, null))
				.putExtra(Intent.EXTRA_UID, 10123);
		// Set only when replacing, so plain installs and removals carry no such extra at all.
		if (replacing) intent.putExtra(Intent.EXTRA_REPLACING, true);
		new PackageListener().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		// A null tells callers that the receiver started no service.
		if (started == null) return null;
		assertEquals(PackageAddedDialog.class.getName(), started.getComponent().getClassName());
		PackageAddedDialog dialog = Robolectric.buildService(PackageAddedDialog.class, started)
				.create().startCommand(0, 1).get();
		assertEquals(1, Device.windows().size());
		return dialog;
	}

	private ApplicationData find(String pkg) {
		return Realm.getDefaultInstance().where(ApplicationData.class).equalTo("packageName", pkg).findFirst();
	}

}
