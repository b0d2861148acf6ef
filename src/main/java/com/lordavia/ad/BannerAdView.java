/*
 * Banner whose load and destroy do nothing; AdManager returns it when no channel builds a banner.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.base.BaseBannerAd;

public class BannerAdView extends BaseBannerAd {

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    public void loadAd(String adUnitId) {
    }

    @Override
    public void destroy() {
    }
}
