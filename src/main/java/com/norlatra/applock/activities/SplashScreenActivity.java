/*
 * Routes each launch. A first run goes to the tutorial, a run before the app table is filled
 * starts AppDataLoader, and any other run opens the lock screen. Each route finishes this activity
 * after starting the next one. onDatabaseFilled stores the filled flag and opens the lock screen
 * only on success.
 */
package com.norlatra.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norlatra.applock.database.AppDataLoader;
import com.norlatra.applock.storage.AppPrefs;
import com.norlatra.applock.tutorial.TutorialActivity;

public class SplashScreenActivity extends AppCompatActivity implements AppDataLoader.DatabaseLoadListener {

@Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e("splasg","onCreate");
    if (AppPrefs.isFirstTime(this)) {
        Log.e("SplashScreen","isFirstTime");
        openTutorial();
    } else if (!AppPrefs.isDatabaseFilled(this)){
        Log.e("SplashScreen","isDatabaseFilled");
        initDatabase();
    } else{
        Log.e("SplashScreen","startSecureActivity");
        openSecureActivity();
    }
}




/**
 * Returns early when the flag is already set, so a repeated call starts no second load.
 */
private void initDatabase() {
    Log.e("SplashScreen","initDatabase");
    if (AppPrefs.isDatabaseFilled(this)) return;

    AppDataLoader appDataLoader = new AppDataLoader(this, this);
    appDataLoader.startLoading();
}


/**
 * AppDataLoader calls this from its background task, and only with true. A false result would
 * leave the splash open.
 */
@Override public void onDatabaseFilled(boolean successful) {
    Log.e("SplashScreen","onDatabaseFilled no result");
    if (successful) {
        Log.e("SplashScreen","onDatabaseFilled");
        AppPrefs.setDatabaseFilled(this, true);
        openSecureActivity();
    }
}


private void openSecureActivity() {
    Intent intent = new Intent(this, SecureAppActivity.class);
    startActivity(intent);
    finish();
}


private void openTutorial() {
    Intent intent = new Intent(this, TutorialActivity.class);
    startActivity(intent);
    finish();
}
}
