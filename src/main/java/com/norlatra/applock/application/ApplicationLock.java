/*
 * Starts Crashlytics through Fabric and initializes Realm once per process, before any component
 * opens a Realm instance.
 */
package com.norlatra.applock.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class ApplicationLock extends Application {

@Override
public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    Realm.init(this);
}


}
