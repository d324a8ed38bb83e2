// Stand-in for the Fabric SDK (not served on Maven Central): starts the given kits in-process and
// logs to android.util.Log instead of reporting to a server.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Initialized kit " + kit.getClass().getSimpleName());
        }
    }
}
