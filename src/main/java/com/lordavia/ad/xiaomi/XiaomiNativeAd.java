/*
 * Single native feed ad that loads into the container handed to setAdContainer. The first call
 * marks the ad loaded and starts a Mimo worker load bound to that container. onAdLoaded then
 * builds the ad view, adds it to the container and notifies the base class, and reset recycles the
 * worker.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.base.BaseNativeAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米信息流广告
 */

public class XiaomiNativeAd extends BaseNativeAd implements MimoAdListener {
    private IAdWorker adWorker;

    public XiaomiNativeAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        setAdName("xiaomi");
    }

    @Override
    public void setAdContainer(ViewGroup adContainer) throws Exception {
        super.setAdContainer(adContainer);
        if (!isLoaded()) {
            // Set before the load attempt, so a later container, or a load that threw, does not
            // trigger a second request.
            loaded = true;
            try {
                adWorker = AdWorkerFactory.getAdWorker(adContainer.getContext(), adContainer, this,
                        AdType.AD_STANDARD_NEWSFEED);
                adWorker.load(adUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdPresent() {
        notifyAdExposed();
    }

    @Override
    public void onAdClick() {
        notifyAdClicked();
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdFailed(String message) {
        Log.e("XiaoMi NativeAd", message);
        notifyAdFailed();
    }

    @Override
    public void onAdLoaded(int count) {
        // The view is attached only while both a container and a worker exist, but notifyAdLoaded
        // runs either way, even when building the view threw.
        if (getAdContainer() != null && adWorker != null) {
            try {
                View mAdView = adWorker.updateAdView(null, 0);
                getAdContainer().addView(mAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyAdLoaded();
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
