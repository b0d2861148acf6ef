package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.BaseNativeListAd;

/**
 * Empty native list ad used as a placeholder when no channel supplies one; it loads and shows nothing.
 */
public class FallbackNativeListAd extends BaseNativeListAd {

    /**
     * Only forwards to the base class; loading and showing come from BaseNativeListAd.
     */
    public FallbackNativeListAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }
}
