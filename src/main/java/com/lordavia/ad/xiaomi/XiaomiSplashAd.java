/*
 * Splash ad that maps Mimo worker callbacks onto the splash listener: presentation sets loaded and
 * calls onPresented, dismissal and click call onDismissed, and failure passes the message to
 * onFailed. Each showSplash call builds a new worker on the given container and loads and shows in
 * one step, and reset recycles it.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.base.BaseSplashAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米开屏广告
 */

public class XiaomiSplashAd extends BaseSplashAd implements MimoAdListener {
    private IAdWorker adWorker;

    public XiaomiSplashAd(String adUnitId) {
        super(adUnitId);
        setAdName("xiaomi");
    }

    @Override
    public void showSplash(Activity activity, ViewGroup container) {
        try {
            adWorker = AdWorkerFactory.getAdWorker(activity, container, this, AdType.AD_SPLASH);
            adWorker.loadAndShow(adUnitId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdPresent() {
        // loaded becomes true only once the ad is on screen; onAdLoaded does nothing, so a fetched
        // ad that is never presented does not count.
        loaded = true;
        if (getListener() != null) getListener().onPresented();
    }

    @Override
    public void onAdClick() {
        // A click closes the splash, the same as a dismissal, so the listener may get onDismissed
        // twice.
        if (getListener() != null) {
            getListener().onDismissed();
        }
    }

    @Override
    public void onAdDismissed() {
        if (getListener() != null) getListener().onDismissed();
    }

    @Override
    public void onAdFailed(String message) {
        Log.d("XiaoMi SplashAd", "onAdFailed, message: " + message);
        if (getListener() != null) getListener().onFailed(message);
    }

    @Override
    public void onAdLoaded(int count) {
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void reset() {
        try {
            if (adWorker != null) {
                adWorker.recycle();
                adWorker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
