/*
 * Robolectric tests of ViewService, which adds a tinted layer window when told to show and removes
 * it when told to hide. Each command goes through send(), which first checks that an intent
 * carrying only the action and the target package resolves to ViewService, and the added windows
 * are read back through Device.windows().
 */
package com.norlatra.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norlatra.applock.service.LockActions;
import com.norlatra.applock.service.ViewService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ViewServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showAddsTintedLayerWhoseButtonHidesItAndBroadcastsUnlock() {
		// create() alone starts nothing; each send() delivers one start command.
		ServiceController<ViewService> service = Robolectric.buildService(ViewService.class).create();
		send(service, LockActions.ACTION_SHOW_VIEW);
		RelativeLayout layer = (RelativeLayout) Device.windows().get(0);
		assertEquals(Color.RED, ((ColorDrawable) layer.getBackground()).getColor());
		assertEquals(0.2f, layer.getAlpha(), 0.001f);
		Button unlock = (Button) layer.getChildAt(0);
		assertEquals("unlock", unlock.getText().toString());
		unlock.performClick();
		assertTrue(Device.windows().isEmpty());
		// Tapping the button removed the layer and sent exactly one UNLOCKED broadcast; the
		// package sent as the extra "package" comes back under "PACKAGE".
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("UNLOCKED", sent.get(0).getAction());
		assertEquals("com.example.chat", sent.get(0).getStringExtra("PACKAGE"));
	}

	@Test
	public void hideRemovesShownLayer() {
		ServiceController<ViewService> service = Robolectric.buildService(ViewService.class).create();
		send(service, LockActions.ACTION_SHOW_VIEW);
		send(service, LockActions.ACTION_HIDE_VIEW);
		assertTrue(Device.windows().isEmpty());
		send(service, LockActions.ACTION_SHOW_VIEW);
		// A second show while a layer is up leaves one window, not two.
		send(service, LockActions.ACTION_SHOW_VIEW);
		assertEquals(1, Device.windows().size());
		// The system restarts the sticky service with no intent.
		service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
		// A command with no intent neither removes the layer nor broadcasts anything.
		assertEquals(1, Device.windows().size());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	/** Starts the service as another app does: an intent with only the action and the package, resolved by the system. */
	private void send(ServiceController<ViewService> service, String action) {
		Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra("package", "com.example.chat");
		// resolveService gives null when no intent filter matches, which fails the test here, so
		// this checks the filter the service declares before the command is sent.
		assertEquals(ViewService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		service.withIntent(intent).startCommand(0, 1);
	}
}
