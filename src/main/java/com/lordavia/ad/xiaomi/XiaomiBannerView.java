/*
 * Banner ad that drives a Mimo ad worker and forwards its callbacks to the base class's notify
 * methods. The worker is created on the first loadAd and then reused, and each loadAd loads and
 * shows the given unit id. destroy recycles the worker, so the next load builds a new one.
 */
package com.lordavia.ad.xiaomi;

import android.content.Context;
import android.util.Log;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.base.BaseBannerAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米平台Banner广告
 */

public class XiaomiBannerView extends BaseBannerAd implements MimoAdListener {

    private IAdWorker adWorker;

    public XiaomiBannerView(Context context) {
        super(context);
        setAdName("xiaomi");
    }

    @Override
    public void loadAd(String id) {
        try {
            if (adWorker == null) {
                // The banner passes itself as both the container and the listener, so the ad
                // content lands inside this view.
                adWorker = AdWorkerFactory.getAdWorker(getContext(), this, this, AdType.AD_BANNER);
            }

            adWorker.loadAndShow(id);
        } catch (Exception e) {
            Log.e("XiaomiBannerView", String.valueOf(e.getMessage()));
            // Errors thrown while creating the worker or loading are reported the same way as an
            // SDK failure callback.
            notifyAdFailed();
        }

    }

    /**
     * Present is reported as an exposure and click as a click. Keep this mapping in line with the
     * other Xiaomi ad classes.
     */
    @Override
    public void onAdPresent() {
        notifyAdExposed();
    }

    @Override
    public void onAdClick() {
        notifyAdClicked();
    }

    @Override
    public void onAdFailed(String msg) {
        Log.e("XiaomiBannerView", msg);
        notifyAdFailed();
    }

    @Override
    public void onAdLoaded(int count) {
        notifyAdLoaded();
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void destroy() {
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
