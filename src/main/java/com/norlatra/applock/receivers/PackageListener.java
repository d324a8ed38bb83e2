/*
 * Keeps the Realm app list in step with package install and removal broadcasts. A removal deletes
 * the matching entry. An install of anything but the default launcher starts the
 * PackageAddedDialog service and, when no entry exists yet, adds one built from PackageManager
 * data. Each path opens its own default Realm and closes it before returning.
 */
package com.norlatra.applock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.model.ApplicationData;
import com.norlatra.applock.service.PackageAddedDialog;

import io.realm.Realm;

public class PackageListener extends BroadcastReceiver {

	private String tag = PackageListener.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Bundle extras = intent.getExtras();
		// only broadcasts without the replacing extra are handled
		if (extras.containsKey(Intent.EXTRA_REPLACING) || extras.getBoolean(Intent.EXTRA_REPLACING)) {
			return;
		}

		// Any other action falls through and is ignored.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			addPackage(context, intent);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			removePackage(intent);
		}
	}

	/**
	 * The package name is the data URI's scheme-specific part, so "package:com.example.app" gives
	 * "com.example.app". Existence is checked before the transaction, and the entry is looked up
	 * again inside it.
	 */
	private void removePackage(final Intent intent) {
		final Realm realm = Realm.getDefaultInstance();
		if (realm.where(ApplicationData.class).equalTo("packageName",
				intent.getData().getSchemeSpecificPart()).findFirst() != null) {
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					ApplicationData app = realm.where(ApplicationData.class).equalTo("packageName",
							intent.getData().getSchemeSpecificPart()).findFirst();
					// Only the first matching entry is deleted.
					app.deleteFromRealm();
				}
			});
		}
		realm.close();
	}

	private void addPackage(final Context context, final Intent intent) {
		final String packageName = intent.getData().getSchemeSpecificPart();

		// Launcher packages get no dialog and no entry.
		if(!DeviceUtils.isDefaultLauncher(context, packageName)){

		final Realm realm = Realm.getDefaultInstance();
		// The dialog is started even when an entry already exists for this package.
		startPackageDialog(context, packageName);
		if (realm.where(ApplicationData.class).equalTo("packageName",
				intent.getData().getSchemeSpecificPart()).findFirst() == null) {
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					try {
						// If the package cannot be found, the exception is printed and the
						// transaction commits with nothing added.
						PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
						ApplicationData newApp = new ApplicationData();
						newApp.setName(String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager())));
						newApp.setPackageName(packageName);
						newApp.setIcon(info.applicationInfo.icon);
						// New apps start unprotected and listed. Protection is turned on only by
						// the dialog's Protect choice.
						newApp.setProtectionEnabled(false);
						newApp.setVisibleForUser(true);
						realm.copyToRealm(newApp);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}
		realm.close();
		}

	}

	/**
	 * The extra key must match the string PackageAddedDialog reads in onStartCommand.
	 */
	private void startPackageDialog(Context context, String packageName) {
		Intent dialogIntent = new Intent(context, PackageAddedDialog.class);
		dialogIntent.putExtra("package.name.extra", packageName);
		context.startService(dialogIntent);
	}
}
