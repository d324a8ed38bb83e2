/*
 * An accessibility service that forwards the package name of each event to AppLockService as a
 * start command, but only while the lock is enabled in AppPrefs. Events from this app's own
 * package are skipped, so its own overlay does not trigger checks. isServiceEnabled reports
 * whether the user has turned the service on in system settings.
 */
package com.norlatra.applock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.norlatra.applock.storage.AppPrefs;

public class DetectorService extends AccessibilityService {

    private String tag = DetectorService.class.getSimpleName();

    public static boolean isServiceEnabled(Context context) {
        String service = new ComponentName(context, DetectorService.class).flattenToString();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Does a substring match of this component's flattened name against the secure setting.
        // The setting is null when no accessibility service is enabled.
        return enabled != null && enabled.contains(service);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(tag, "onAccessibilityEvent");
        if(isLockEnabled()){
            if (event != null) {
                Log.e(tag, "event pn:" + event.getPackageName());
                // Appending "" turns a null package name into the string "null", so the equals
                // check below cannot throw.
                dispatchEvent(event.getPackageName() + "");
            }
        }
    }

    private boolean isLockEnabled() {
        return AppPrefs.isEnabled(this);
    }

    @Override
    public void onInterrupt() {
    }

    private void dispatchEvent(String pn) {
        Log.i(tag, "dispatchEvent" + pn);
        if (isOtherPackage(pn)) {
            Log.i(tag, "send intent with package: " + pn);
            Intent intent = new Intent(this, AppLockService.class);
            intent.putExtra(LockActions.EXTRA_PACKAGE_NAME, pn);
            startService(intent);
        }
    }

    private boolean isOtherPackage(String pn) {
        Log.d(tag, getPackageName());
        return !pn.equals(getPackageName());
    }
}
