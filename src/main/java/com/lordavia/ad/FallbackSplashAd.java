package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseSplashAd;

/**
 * Empty splash used as a placeholder when no channel supplies one; showing does nothing.
 */
public class FallbackSplashAd extends BaseSplashAd {

    public FallbackSplashAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Adds nothing to adContainer and leaves the activity untouched.
     */
    @Override
    public void showSplash(Activity activity, ViewGroup adContainer) {
    }
}
