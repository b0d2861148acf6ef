/*
 * Factory that produces the Mimo-SDK-backed variant of each ad type. initSdk starts the SDK with
 * the given app id, and each create method wraps a new ad class from this package around the
 * activity or context and unit id it is given. Banner ads receive no unit id here; it is passed to
 * their loadAd.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.content.Context;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.lordavia.ad.base.AdFactory;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseInterstitialAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.BaseSplashAd;

/**
 * 创建小米广告
 */

public class XiaomiAdProvider extends AdFactory {

    @Override
    public void initSdk(Context context, String appId) {
        setAppId("xiaomi");
        MimoSdk.init(context, appId, "fake_app_key", "fake_app_token");
    }

    @Override
    public BaseNativeListAd createNativeListAd(Activity activity, String adUnitId) {
        return new XiaomiNativeAdList(activity, adUnitId);
    }

    @Override
    public BaseNativeListAd createMiddleNativeAd(Activity activity, String adUnitId) {
        // Uses the same list class as createNativeListAd, but with layout type 3 in place of the
        // default 2 that its constructor sets.
        BaseNativeListAd ad = new XiaomiNativeAdList(activity, adUnitId);
        ad.setLayoutType(3);
        return ad;
    }

    @Override
    public BaseBannerAd createBannerAd(Context context) {
        return new XiaomiBannerView(context);
    }

    @Override
    public BaseInterstitialAd createInterstitialAd(Activity activity, String adUnitId) {
        return new XiaomiInterstitialAd(activity, adUnitId);
    }

    @Override
    public BaseNativeAd createNativeAd(Activity activity, String adUnitId) {
        return new XiaomiNativeAd(activity, adUnitId);
    }

    @Override
    public BaseSplashAd createSplashAd(String adUnitId) {
        return new XiaomiSplashAd(adUnitId);
    }
}
