/*
 * Interstitial ad backed by the SDK's InterstitialAD. The first loadAd creates the SDK object and
 * its listener, and every call then requests an ad. When an ad is received it is shown at once and
 * listeners get notifyAdLoaded; when none is available, notifyAdFailed runs. Repeated loadAd calls
 * reuse the same SDK object.
 */
package com.lordavia.ad.qq;

import android.app.Activity;

import com.lordavia.ad.base.BaseInterstitialAd;
import com.lordavia.ad.util.AdLog;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

/**
 * 腾讯广点通插屏广告
 */
public class GdtInterstitialAd extends BaseInterstitialAd {
    private InterstitialAD interstitialAd;

    public GdtInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setAdName("gdt");
        setAdType("interstitial");
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            // Created once, so a later app id change has no effect on this ad.
            interstitialAd = new InterstitialAD(activity, getAdAppId(), adUnitId);
            interstitialAd.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    notifyAdFailed();
                }

                @Override
                public void onADExposure() {
                    super.onADExposure();

                }

                @Override
                public void onADClicked() {
                    super.onADClicked();

                }

                @Override
                public void onADReceive() {
                    AdLog.d("QQInterstitialAd", "onADReceive");
                    if (interstitialAd != null) {
                        // A received ad is displayed immediately, so a load here means a display;
                        // notifyAdLoaded follows the show call.
                        interstitialAd.show();
                    }
                    notifyAdLoaded();
                }
            });
        }
        interstitialAd.loadAD();
    }
}
