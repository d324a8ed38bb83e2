/*
 * Shows a full-screen overlay offering to lock a newly installed package. PackageListener starts
 * it with the package name as an extra. Each start removes any dialog already shown and adds a new
 * PackageAddedDialogView for that package. The view reports back through AppLockListener. Cancel
 * only removes the view. Protect sets protectionEnabled for the package in Realm, removes the view
 * and stops the service.
 */
package com.norlatra.applock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.views.PackageAddedDialogView;

import io.realm.Realm;

public class PackageAddedDialog extends Service implements PackageAddedDialogView.AppLockListener {


    /**
     * Uses the phone window type, where the lock overlay uses the system-alert type; the other
     * settings are the same.
     */
    private static final WindowManager.LayoutParams
        layoutParams =
        new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT);

    static {
        layoutParams.gravity = Gravity.TOP;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }

    private String tag = PackageAddedDialog.class.getSimpleName();
    /**
     * Holds the package from the latest start, and onProtect acts on that package.
     */
    private String packageName;
    private PackageAddedDialogView dialogView;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The key must match the one PackageListener puts on the intent.
        packageName = intent.getStringExtra("package.name.extra");
        // Each start replaces a dialog still shown with one for the latest package.
        showDialog();
        return START_NOT_STICKY;
    }

    private void showDialog() {
        if (windowManager == null) windowManager = getWindowManager();
        Log.e(tag, "showAppLockView");
        // Clearing first keeps at most one dialog view attached to the window.
        removeDialog();
        dialogView = new PackageAddedDialogView(this, packageName, this);
        windowManager.addView(dialogView, layoutParams);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE);
    }

    private void removeDialog() {
        if (windowManager == null) windowManager = getWindowManager();
        // removeViewImmediate detaches the view synchronously, before the new one is added.
        if (dialogView != null) windowManager.removeViewImmediate(dialogView);
        dialogView = null;
    }

    @Override
    public void onCancel() {
        // Cancelling only removes the view, and the service keeps running.
        removeDialog();
    }

    @Override
    public void onProtect() {
        protectAndStop();
    }

    private void protectAndStop() {
        Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Depends on the entry PackageListener stored for this package and updates the
                // first match.
                ApplicationData app = realm.where(ApplicationData.class).equalTo("packageName",
                    packageName).findFirst();
                app.setProtectionEnabled(true);
            }
        });
        // The Realm is closed right after the transaction, before the view is removed and the
        // service stopped.
        mRealm.close();
        removeDialog();
        stopSelf();
    }
}
