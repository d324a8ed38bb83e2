// Stand-in for the Crashlytics SDK (not served on Maven Central): the crash-report log and keys
// are written to android.util.Log instead of being sent to a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "key " + key + " = " + value);
    }
}
