/*
 * Abstract factory that each ad platform implements to build its banner, interstitial,
 * native-list, native and splash ad objects for the app. initSdk is the platform's entry point.
 * The base keeps an app id and a default AdSettings instance, which callers read through
 * getConfig.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.AdSettings;

/**
 * 广告生产工厂,每家广告均需实现这个工厂类，返回广告对象在app中使用
 */
public abstract class AdFactory {

    private String appId;
    private AdSettings config = new AdSettings();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 初始化广告SDK
     */
    public abstract void initSdk(Context context, String appId);

    public AdSettings getConfig() {
        return config;
    }

    public abstract BaseBannerAd createBannerAd(Context context);

    public abstract BaseInterstitialAd createInterstitialAd(Activity activity, String unitId);

    public abstract BaseNativeListAd createNativeListAd(Activity activity, String unitId);

    /**
     * Defaults to the plain native-list ad; a platform can override it to return a differently
     * sized variant.
     */
    public BaseNativeListAd createMiddleNativeAd(Activity activity, String unitId) {
        return createNativeListAd(activity, unitId);
    }

    public abstract BaseNativeAd createNativeAd(Activity activity, String unitId);

    public abstract BaseSplashAd createSplashAd(String unitId);
}
