/*
 * Shows a full-screen PIN or pattern overlay over protected apps. Each start command carries a
 * package name, which DetectorService sends. checkPackage looks that name up in Realm: it shows
 * the overlay for a protected app not yet in unlockedPackages, and hides it for unprotected or
 * unknown apps. A valid password adds the app to unlockedPackages and hides the overlay after 500
 * ms. A wrong one starts an intruder capture and resets the view. Returning to the default
 * launcher empties unlockedPackages, so each app locks again. viewShown keeps addView and
 * removeView calls paired.
 */
package com.norlatra.applock.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.norlatra.applock.NativeAdLoader;
import com.norlatra.applock.hiddencam.IntruderCapture;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.security.PasswordChecker;
import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.views.BaseSecurityView;
import com.norlatra.applock.views.PatternSecureView;
import com.norlatra.applock.views.PinSecureView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockService extends Service implements PasswordListener {

	/**
	 * Shared by every overlay this service adds: a full-screen system-alert window pinned to the
	 * top, with sensor rotation off.
	 */
	private static final WindowManager.LayoutParams
			layoutParams =
		new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
				.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
			PixelFormat.TRANSLUCENT);

	static {
		layoutParams.gravity = Gravity.TOP;
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
	}

	private String tag = AppLockService.class.getSimpleName();
	private WindowManager windowManager;
	private String lastPackage = "";
	private ApplicationData currentApp;
	/**
	 * Created lazily. The first package check runs before onStartCommand's own null check, so
	 * isCurrentUnlocked and clearUnlockedOnHome create the list too.
	 */
	private List<String> unlockedPackages;
	private Realm realm;
	/**
	 * True from a successful addView until removeView, so repeated checks neither add the overlay
	 * twice nor remove a view that is not attached.
	 */
	private AtomicBoolean viewShown = new AtomicBoolean(false);
	private BaseSecurityView securityView;
	/**
	 * The last app unlocked by password, used here only in the log line of checkPackage.
	 */
	private String protectedPackage = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (realm != null) realm.close();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handlePackageChange(intent.getStringExtra(LockActions.EXTRA_PACKAGE_NAME));
		if (unlockedPackages == null) unlockedPackages = new ArrayList<>();
		// START_NOT_STICKY: if the process is killed, the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	private void handlePackageChange(String packageName) {
		// Attaches the package to crash reports.
		Crashlytics.log(packageName);
		Crashlytics.setString("package", packageName);
		// The check runs before the launcher test. When the launcher comes up, any overlay is
		// handled first, and only then is the unlocked list cleared.
		checkPackage(packageName);
		clearUnlockedOnHome(packageName);

	}

	private void clearUnlockedOnHome(String pn) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo defaultLauncher =
			getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// returning to the launcher locks every app again
		if (pn.equals(defaultLauncher.activityInfo.packageName)) {
			if (unlockedPackages == null) unlockedPackages = new ArrayList<>();
			unlockedPackages.clear();
		}
	}

	/**
	 * Cases: a protected app that is still locked shows the overlay. A protected app that is
	 * already unlocked leaves the overlay as it is. An unprotected or unknown app hides the
	 * overlay if it is shown.
	 */
	private void checkPackage(String packageName) {
		ensureRealm();
		currentApp = findApplication(packageName);
		if (currentApp != null) {
			if (currentApp.isProtectionEnabled()) {
				if (!isCurrentUnlocked()) showLockView();
			} else if (viewShown.get()) hideLockView();
		} else if (viewShown.get()) hideLockView();
		Log.i(tag, "Lock app unlocked protected app: " + protectedPackage);
	}

	private void showLockView() {
		if (!viewShown.get()) {
			if (windowManager == null) windowManager = getWindowManager();

			// Returns null for any method other than pattern or PIN. In that case nothing is
			// attached and viewShown stays false.
			securityView = createSecurityView();

			if (securityView != null) {
				NativeAdLoader adLoader = new NativeAdLoader();

				// Ads are loaded into the view's two ad containers before the view is attached.
				adLoader.loadAd(this, securityView.getFacebookAdsView(), securityView.getAdmobAdsView());

				securityView.setPasswordListener(this);

				windowManager.addView(securityView, layoutParams);
				viewShown.set(true);
			} else Log.w(tag,
				"applock view null");

		}
	}

	private BaseSecurityView createSecurityView() {
		BaseSecurityView securityView = null;
		SecurityConfig.SecurityMethod method = SecurityConfig.load(this).getMethod();
		Log.i(tag, "security method: " + method.name());
		switch (method) {
			case SECURITY_METHOD_PATTERN:
				// Only the pattern view receives the current app.
				securityView = new PatternSecureView(this, currentApp);
				break;
			case SECURITY_METHOD_PIN:
				securityView = new PinSecureView(this);
				break;
		}
		return securityView;
	}

	private void unlockCurrent() {
		if (currentApp != null) {
			// The package is recorded before hiding, so a later check for this app skips the
			// overlay until the launcher is shown.
			unlockedPackages.add(currentApp.getPackageName());
			protectedPackage = currentApp.getPackageName();
		}
		hideLockView();
	}

	private void hideLockView() {
		// Acts only when the overlay is shown and the window manager was set by showLockView. Each
		// removal also releases the shared intruder capture, stopping its camera and clearing its
		// instance.
		if (viewShown.get()) if (windowManager != null) {
			windowManager = getWindowManager();
			if (securityView != null) {
				windowManager.removeView(securityView);
				viewShown.set(false);
				if (IntruderCapture.getInstance() != null) IntruderCapture.getInstance().release();
			}
		}
	}

	private boolean isCurrentUnlocked() {
		if (unlockedPackages == null) unlockedPackages = new ArrayList<>();
		// Requires currentApp to be non-null; checkPackage calls this only in that branch.
		return unlockedPackages.contains(currentApp.getPackageName());
	}

	/**
	 * findFirst gives null when no entry matches, and checkPackage treats that as an unprotected
	 * app.
	 */
	private ApplicationData findApplication(String packageName) {
		return realm.where(ApplicationData.class).equalTo("packageName", packageName).findFirst();
	}

	/**
	 * Reopens the default Realm if there is none yet or onDestroy closed it.
	 */
	private void ensureRealm() {
		if (realm != null) {
			if (realm.isClosed()) realm = Realm.getDefaultInstance();
		} else realm = Realm.getDefaultInstance();
	}

	private WindowManager getWindowManager() {
		return (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
	}

	@Override
	public void submitPassword(String password) {
		// A valid password shows a confirmation, then unlocks after 500 ms. An invalid one asks
		// the view to take an intruder photo and reset itself after a delay.
		PasswordChecker checker = new PasswordChecker(this);
		if (checker.isPasswordValid(password)) {
			securityView.showConfirmation();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					unlockCurrent();
				}
			}, 500);
		} else {
			securityView.startCapture();
			securityView.resetAfterDelay();
		}
	}
}
