/*
 * AdFactory for the com.qq.e ad SDK: each create method returns the matching Gdt ad class. The
 * middle native ad is built as a GdtNativeMiddleAd with layout type 3, and its size logic turns
 * that into a 300 by 260 ad tagged native_middle.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.base.AdFactory;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseInterstitialAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.BaseSplashAd;

public class GdtAdFactory  extends AdFactory {
    @Override
    public void initSdk(Context app, String appId) {
        // Stores the fixed string "gdt" as the factory's app id; neither argument is read.
        setAppId("gdt");
    }


    @Override
    public BaseBannerAd createBannerAd(Context context) {
        return new GdtBannerAd(context);
    }

    @Override
    public BaseInterstitialAd createInterstitialAd(Activity activity, String unitId) {
        return new GdtInterstitialAd(activity, unitId);
    }

    @Override
    public BaseNativeListAd createNativeListAd(Activity activity, String unitId) {
        return new GdtNativeListAd(activity, unitId);
    }

    @Override
    public BaseNativeAd createNativeAd(Activity activity, String unitId) {
        return new GdtNativeAd(activity, unitId);
    }

    @Override
    public BaseNativeListAd createMiddleNativeAd(Activity activity, String unitId) {
        BaseNativeListAd nativeAd = new GdtNativeMiddleAd(activity, unitId);
        nativeAd.setLayoutType(3);
        return nativeAd;
    }

    @Override
    public BaseSplashAd createSplashAd(String unitId) {
        return new GdtSplashAd(unitId);
    }
}
