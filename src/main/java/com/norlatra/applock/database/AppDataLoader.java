/*
 * Fills the Realm store once with an ApplicationData row for each launchable installed package,
 * then reports back. startLoading runs LoadTask on an AsyncTask worker. The task opens the default
 * Realm and, only when it is empty, walks the installed packages, writing each row in its own
 * transaction, then adds the uninstall row through populateDefaults. The Realm is closed before
 * the listener is told, and the call happens on the worker thread.
 */
package com.norlatra.applock.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.norlatra.applock.DeviceUtils;
import com.norlatra.applock.R;
import com.norlatra.applock.model.ApplicationData;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDataLoader {

/**
 * Called from the background thread, so implementations that touch views run off the main thread.
 */
private DatabaseLoadListener listener;
private Context            context;


public AppDataLoader(Context context, DatabaseLoadListener listener) {
    this.listener = listener;
    this.context = context;
}


public void startLoading() {
    LoadTask loadTask = new LoadTask();
    // The "" argument is never read by doInBackground.
    loadTask.execute("");
}


private class LoadTask extends AsyncTask<String, String, Boolean> {
    @Override protected Boolean doInBackground(String... params) {
        Realm realm = Realm.getDefaultInstance();

        // A store that already has rows skips the scan, so a repeated load writes no duplicate
        // rows.
        if (realm.isEmpty()) {
            final PackageManager pm = context.getPackageManager();
            final String[] recomendedApps = context.getResources().getStringArray(R.array.recomended_apps);
            List<String> recomendedAppList = new ArrayList<>(Arrays.asList(recomendedApps));
            String settingsPackage = DeviceUtils.getSettingsPackage(context);
            List<PackageInfo> packageList = listInstalledPackages(pm);

            for (int i = 0; i < packageList.size(); i++) {
                final PackageInfo packageInfo = packageList.get(i);
                // Packages with no launch intent get no row.
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    boolean isEnabled = true;

                    // Messaging, phone and gallery apps are protected by default; others only when recommended
                    if ((packageInfo.packageName.contains("sms") ||
                            packageInfo.packageName.contains("mms") ||
                            packageInfo.packageName.contains("messages") ||
                            packageInfo.packageName.contains("phone") ||
                            packageInfo.packageName.contains("telephone") ||
                            packageInfo.packageName.contains("gallery") ||
                            packageInfo.packageName.contains("photos") ||
                            packageInfo.packageName.contains("album"))) {
                        // Matching is by substring, so a name such as com.example.smsbackup also
                        // counts. Exact membership in recomended_apps decides only the remaining
                        // packages.
                        isEnabled = true;
                    } else {
                        isEnabled = recomendedAppList.contains(packageInfo.packageName);
                    }

                    // Settings is stored protected but hidden from the user. Because the picker's
                    // bulk toggles only touch visible rows, they never change it.
                    if (settingsPackage.equals(packageInfo.packageName)) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override public void execute(Realm realm) {
                                ApplicationData applicationData = realm.createObject(ApplicationData.class);
                                applicationData.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                                applicationData.setPackageName(packageInfo.packageName);
                                applicationData.setIcon(packageInfo.applicationInfo.icon);
                                applicationData.setProtectionEnabled(true);
                                applicationData.setVisibleForUser(false);
                            }
                        });
                    } else if (DeviceUtils.isDefaultLauncher(context, packageInfo.packageName)) {
                        // The default launcher is stored hidden and unprotected.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override public void execute(Realm realm) {
                                ApplicationData applicationData = realm.createObject(ApplicationData.class);
                                applicationData.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                                applicationData.setPackageName(packageInfo.packageName);
                                applicationData.setIcon(packageInfo.applicationInfo.icon);
                                applicationData.setProtectionEnabled(false);
                                applicationData.setVisibleForUser(false);
                            }
                        });

                    } else if (DeviceUtils.isNotOwnPackage(context, packageInfo.packageName)) {
                        // Copied into a final local because isEnabled is assigned twice and the
                        // anonymous Transaction can only capture effectively final values. This
                        // branch covers every other package except this app, stored visible with
                        // the computed protection.
                        final boolean finalIsEnabled = isEnabled;
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override public void execute(Realm realm) {
                                ApplicationData applicationData = realm.createObject(ApplicationData.class);
                                applicationData.setName(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)));
                                applicationData.setPackageName(packageInfo.packageName);
                                applicationData.setIcon(packageInfo.applicationInfo.icon);
                                applicationData.setProtectionEnabled(finalIsEnabled);
                                applicationData.setVisibleForUser(true);
                            }
                        });
                    }
                }
            }
            // Reached only after scanning an empty store.
            populateDefaults(realm);
        }

        if (!realm.isClosed()) {
            realm.close();
        }

        // The listener always receives true here. The task's own Boolean result is null and
        // carries nothing.
        listener.onDatabaseFilled(true);
        return null;
    }
}


/**
 * Adds one hidden, protected row for the package that DeviceUtils.getUninstallPackage returns,
 * with an empty name and this app's launcher drawable as its icon.
 */
private void populateDefaults(Realm realm) {

    realm.executeTransaction(new Realm.Transaction() {
        @Override public void execute(Realm realm) {

            ApplicationData uninstall = realm.createObject(ApplicationData.class);
            uninstall.setName("");
            uninstall.setPackageName(DeviceUtils.getUninstallPackage(context));
            uninstall.setIcon(R.drawable.ic_launcher_n_bg);
            uninstall.setProtectionEnabled(true);
            uninstall.setVisibleForUser(false);
        }
    });

}


/**
 * SplashScreenActivity implements this. The flag says whether filling succeeded.
 */
public interface DatabaseLoadListener {
    void onDatabaseFilled(boolean result);
}

private List<PackageInfo> listInstalledPackages(PackageManager packageManager) {
    // GET_META_DATA also fills each package's meta-data bundle.
    return packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
}

}
