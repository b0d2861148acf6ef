package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.BaseNativeAd;

/**
 * Empty native ad used as a placeholder when no channel supplies one; it loads and shows nothing.
 */
public class FallbackNativeAdView extends BaseNativeAd {

    /**
     * Only forwards to the base class; every ad behavior is inherited.
     */
    public FallbackNativeAdView(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }
}
