package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.BaseInterstitialAd;

/**
 * Empty interstitial used as a placeholder when no channel supplies one; it loads and shows nothing.
 */
public class FallbackInterstitialAd extends BaseInterstitialAd {

    /**
     * Passes both arguments through to the base class unchanged and adds no behavior of its own.
     */
    public FallbackInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }
}
