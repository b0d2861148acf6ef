/*
 * Interstitial ad shown over the activity's decor view through a Mimo ad worker. show() displays
 * the ad at once when the worker already holds a ready one; otherwise it starts a load, and
 * onAdLoaded then shows the ad 300 ms later on the main thread. reset clears the base state and
 * recycles the worker, so the next show() starts over.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.lordavia.ad.base.BaseInterstitialAd;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米插屏广告
 */

public class XiaomiInterstitialAd extends BaseInterstitialAd implements MimoAdListener {
    private IAdWorker adWorker;
    /**
     * Bound to the main looper, so the delayed show runs on the UI thread whatever thread
     * delivered onAdLoaded.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public XiaomiInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setAdName("xiaomi");
    }

    @Override
    public void show() {
        try {
            if (adWorker == null) {
                adWorker = AdWorkerFactory.getAdWorker(activity, (ViewGroup) activity.getWindow().getDecorView(), this
                        , AdType.AD_INTERSTITIAL);
            }
            // A first call finds no ready ad and only starts a load; the display then comes from
            // onAdLoaded, not from this method.
            if (!adWorker.isReady()) {
                adWorker.load(adUnitId);
            } else {
                adWorker.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        notifyAdFailed();
    }

    @Override
    public void onAdLoaded(int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rechecked because reset may have recycled and cleared the worker during the
                    // 300 ms delay.
                    if (adWorker != null && adWorker.isReady()) {
                        adWorker.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void reset() {
        super.reset();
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
