/*
 * Splash ad for the SDK: showSplash builds a SplashAD once, with the container, app id, unit id
 * and this class as its listener. The SDK's present, dismiss and no-ad callbacks are passed to the
 * SplashListener when one is set. Ticks, clicks and exposure are not reported.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseSplashAd;
import com.lordavia.ad.util.AdLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 腾讯广点通开屏广告
 */
public class GdtSplashAd extends BaseSplashAd implements SplashADListener {

    private SplashAD splashAd;

    public GdtSplashAd(String adUnitId) {
        super(adUnitId);
        setAdName("gdt");
        setAdType("splash");
        setAdPosition("splash");
    }

    @Override
    public void showSplash(final Activity activity, ViewGroup adContainer) {

        if (splashAd == null) {
            // Built only on the first call, so later calls do nothing; the container is handed to
            // the SDK object when it is built.
            splashAd = new SplashAD(activity, adContainer, getAdAppId(), adUnitId, this);
        }
    }

    @Override
    public void onADDismissed() {
        if (getListener() != null) {
            getListener().onDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (getListener() != null) {
            // The message carries only the SDK's error code, after the text "LoadSplashADFail,
            // eCode=".
            getListener().onFailed("LoadSplashADFail, eCode=" + adError.getErrorCode());
        }

    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADPresent() {
        AdLog.d("QQSplashAd", "SplashADPresent");
        if (getListener() != null) {
            getListener().onPresented();
        }
    }


    @Override
    public void onADClicked() {
    }

    @Override
    public void onADExposure() {

    }
}
