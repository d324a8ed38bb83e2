package com.norlatra.applock;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Loads an ad into a lock view's ad slot. Only the AdMob view is served; the other container is
 * left empty.
 */
public class NativeAdLoader {

    public void loadAd(Context context, ViewGroup adsContainer, NativeExpressAdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
