/*
 * Native ads for a list: loadAd requests a batch of count ads from one Mimo worker, and bindAdView
 * later fills empty row containers with them one by one. The loaded count from onAdLoaded bounds a
 * round-robin index, so a list with more ad rows than loaded ads reuses them in order. Listeners
 * get onCountChanged(-1) both when the base class refuses a refresh and when a batch arrives.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.base.BaseNativeListAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米信息流列表广告
 */

public class XiaomiNativeAdList extends BaseNativeListAd implements MimoAdListener {
    private IAdWorker adWorker;
    private int nextAdIndex;
    private int loadedAdCount;
    private int requestedAdCount = 0;

    public XiaomiNativeAdList(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        layoutType = 2;
        setAdName("xiaomi");
    }

    @Override
    public void loadAd(ViewGroup adContainer, int count) {
        // A refresh allowed by the base class replaces the worker with a new one; no container is
        // given here because views are built per row in bindAdView.
        if (canRefresh()) {
            super.loadAd(adContainer, count);
            requestedAdCount = count;
            try {
                adWorker = AdWorkerFactory.getAdWorker(context, null, this,
                        AdType.AD_STANDARD_NEWSFEED);
                adWorker.load(adUnitId, count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getListener() != null) getListener().onCountChanged(-1);
        }
    }

    @Override
    public void bindAdView(ViewGroup adContainer, int position) {
        // A container that already has a child is left as is, so rebinding a recycled row neither
        // stacks views nor advances the index.
        if (adContainer.getChildCount() == 0 && adWorker != null && loadedAdCount > 0) {
            try {
                View mAdView = adWorker.updateAdView(adContainer, nextAdIndex);
                if (mAdView != null) {
                    adContainer.addView(mAdView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 循环使用已加载的广告
            nextAdIndex++;
            // The index advances even when no view was added; with 3 loaded ads, rows get 0, 1, 2,
            // 0, 1 and so on.
            if (nextAdIndex >= loadedAdCount) nextAdIndex = 0;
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
        Log.e("XiaoMi NativeAdList", message);
        notifyAdFailed();
    }

    @Override
    public void onAdLoaded(int count) {
        loadedAdCount = count;
        // The listener receives onCountChanged(-1) here, followed by notifyAdLoaded.
        if (getListener() != null) getListener().onCountChanged(-1);
        notifyAdLoaded();
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void reset() {
        if (adWorker != null) {
            try {
                adWorker.recycle();
                adWorker = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
