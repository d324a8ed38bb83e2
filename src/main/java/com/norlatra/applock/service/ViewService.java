/*
 * Toggles a translucent red overlay with an "unlock" button when it receives ACTION_SHOW_VIEW or
 * ACTION_HIDE_VIEW intents. Taps broadcast "UNLOCKED" with the target package. The layout is built
 * once and reused. overlayShown keeps addView and removeView calls paired so the same view is not
 * added or removed twice. The service returns START_STICKY.
 */
package com.norlatra.applock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ViewService extends Service {

	private static final WindowManager.LayoutParams
			layoutParams =
		new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
				.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
			PixelFormat.TRANSLUCENT);

	private WindowManager windowManager;
	private RelativeLayout overlayLayout;
	private boolean overlayShown = false;
	/**
	 * Read after the action is handled. It is still in place for the broadcast because taps only
	 * come later.
	 */
	String targetPackage;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart passes no intent, so there is no action to handle.
		if (intent == null) return START_STICKY;
		handleAction(intent.getAction());
		targetPackage = intent.getStringExtra("package");
		return START_STICKY;
	}

	private void handleAction(String action) {
		// Actions other than these two are ignored.
		if (action.equals(LockActions.ACTION_SHOW_VIEW)) showOverlay();
		else if (action.equals(LockActions.ACTION_HIDE_VIEW)) hideOverlay();
	}

	private void hideOverlay() {
		if (windowManager == null) initWindowManager();
		if (overlayLayout != null) {
			// Removes the view only while it is attached. The flag is reset even if the layout was
			// never built.
			if (overlayShown) windowManager.removeView(overlayLayout);
		}
		overlayShown = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showOverlay() {
		if (windowManager == null) initWindowManager();
		if (overlayLayout == null) overlayLayout = createOverlayLayout();

		// A second show while the layer is up leaves it as it is.
		if (!overlayShown) windowManager.addView(overlayLayout, layoutParams);
		overlayShown = true;
	}

	private RelativeLayout createOverlayLayout() {
		RelativeLayout overlay = new RelativeLayout(this);
		overlay.setBackgroundColor(Color.RED);
		// Alpha 0.2 leaves the red layer mostly see-through.
		overlay.setAlpha(0.2f);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap anywhere on the layer broadcasts without hiding it. The button hides the
				// layer first, then broadcasts.
				sendUnlockBroadcast();
			}
		});

		Button button = new Button(ViewService.this);
		button.setText("unlock");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOverlay();
				sendUnlockBroadcast();
			}
		});
		overlay.addView(button);

		return overlay;
	}

	private void initWindowManager() {
		windowManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
	}

	public void sendUnlockBroadcast() {
		// Receivers must use the action "UNLOCKED" and the extra "PACKAGE". The extra is null if
		// the service was started without a "package" extra.
		Intent intent = new Intent("UNLOCKED");
		intent.putExtra("PACKAGE", targetPackage);
		sendBroadcast(intent);
	}
}
