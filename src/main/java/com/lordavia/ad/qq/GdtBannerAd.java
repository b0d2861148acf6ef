/*
 * Banner ad backed by the SDK's BannerView, which is created on the first loadAd that can find an
 * Activity from the view's context. The SDK's no-ad and ad-received callbacks become
 * notifyAdFailed and notifyAdLoaded. The unit id comes from loadAd's posId. The app id must be set
 * through setAdAppId before the first successful load, because the BannerView is built only once.
 */
package com.lordavia.ad.qq;

import android.content.Context;

import com.lordavia.ad.base.BaseBannerAd;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

/**
 * GDT横幅广告
 */
public class GdtBannerAd extends BaseBannerAd {
    private BannerView bannerView;
    private String posId;

    public GdtBannerAd(Context context) {
        super(context);
        setAdName("gdt");
        setAdType("banner");
        setAdPosition("main_banner");
    }

    @Override
    public void loadAd(String posId) {
        this.posId = posId;
        createBannerView();
        // When no Activity is found no banner can be built, and the load fails.
        if (bannerView == null) {
            notifyAdFailed();
            return;
        }
        // The view is added on the first load only; later loads reuse it in place.
        if (bannerView.getParent() == null) {
            addView(bannerView);
        }
        bannerView.loadAD();
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Does nothing when the view already exists, so the posId and app id from the first successful
     * call stay with the view for its lifetime.
     */
    private void createBannerView() {
        if (bannerView == null) {
            if (getActivity() == null) {
                return;
            }
            bannerView = new BannerView(getActivity(), ADSize.BANNER, getAdAppId(), posId);
            // Passes 30 to the SDK's automatic refresh setting.
            bannerView.setRefresh(30);
            bannerView.setADListener(new AbstractBannerADListener() {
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
                public void onADReceiv() {
                    notifyAdLoaded();
                }

            });
        }
    }
}
