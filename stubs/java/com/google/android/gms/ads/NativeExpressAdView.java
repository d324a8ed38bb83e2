// Stand-in for Google Mobile Ads (not served on Maven Central; ads are not rebuilt): a plain,
// empty view for the ad slot whose loadAd loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ads are not part of this build: the slot stays empty. */
    public void loadAd(AdRequest request) {
        Log.i("NativeExpressAdView", "loadAd: ads are not loaded in this build");
    }
}
