/*
 * Single native express ad for the SDK, drawn into the container passed to setAdContainer, which
 * is also the call that starts the request. The loaded flag marks a pending request and blocks
 * another one; onNoAD and onADLoaded clear it. On success the first returned view replaces
 * whatever the container holds and is rendered. The request time is then recorded, so onResume
 * reloads only after the time limit that BaseNativeAd turns on. Closing the ad empties and hides
 * the container.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.util.AdLog;
import com.lordavia.ad.util.ScreenUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 腾讯广点通自渲染原生信息流
 */
public class GdtNativeAd extends BaseNativeAd implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD nativeExpressAd;
    private NativeExpressADView adView;

    public GdtNativeAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setAdName("gdt");
        setAdType("native_small");
    }


    @Override
    public void setAdContainer(ViewGroup adContainer) throws Exception {
        super.setAdContainer(adContainer);

        // loaded is true only between a request and the SDK's answer, so this blocks a second
        // request while the first is pending.
        if (isLoaded()) {
            return;
        }

        float density = context.getResources().getDisplayMetrics().density;


        int width;

        if (getAdWidth() == 0) {
            // Screen pixels divided by density, e.g. 1080 px at density 3.0 gives 360.
            width = (int) (ScreenUtil.getScreenWidth(context) / density);
        } else {
            width = getAdWidth();
        }
        int height = 100;
        // 布局类型：3 中等，1 大图，5 按宽度等比的大图
        if (layoutType == 3) {
            setAdType("native_middle");
            height = 260;
            width = 300;
        } else if (layoutType == 1) {
            setAdType("native_big");
            height = 340;
            width = 300;
        } else if (layoutType == 5 && getAdWidth() > 0) {
            setAdType("native_big");
            height = (int) (width * 4 / 3f);
        }
        ADSize adSize = new ADSize(width, height);
        // A new SDK object is made for each request and replaces the previous one.
        nativeExpressAd = new NativeExpressAD(context, adSize, getAdAppId(), adUnitId, this);
        nativeExpressAd.loadAD(1);
        loaded = true;
    }

    @Override
    public void onNoAD(AdError adError) {
        resetLoaded();
        notifyAdFailed();
    }


    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        AdLog.i("QQNativeAd", "onADLoaded: " + list.size());
        // Cleared first, so a later setAdContainer can request again even if this method returns
        // early below.
        resetLoaded();
        notifyAdLoaded();
        if (adView != null) {
            // Destroys the view shown before, ahead of the new one taking its place.
            adView.destroy();
        }
        if (containerRef.get() == null) {
            return;
        }

        if (containerRef.get().getVisibility() != View.VISIBLE) {
            containerRef.get().setVisibility(View.VISIBLE);
        }
        if (containerRef.get().getChildCount() > 0) {
            containerRef.get().removeAllViews();
        }
        // Only the first view is used, matching the request for one ad in setAdContainer.
        adView = list.get(0);
        containerRef.get().addView(adView);
        adView.render();
        // The throttle counts from when an ad is shown, not from when it was requested.
        recordRequestTime();
    }


    @Override
    public void onRenderFail(NativeExpressADView adView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // The container is hidden only if it still holds views.
        if (containerRef.get() != null && containerRef.get().getChildCount() > 0) {
            containerRef.get().removeAllViews();
            containerRef.get().setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing loaded lets the next setAdContainer start a fresh request.
        resetLoaded();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads into the remembered container only when canRefresh allows it; e.g. resuming 20
        // seconds after the last shown ad does nothing.
        if (containerRef != null && containerRef.get() != null && canRefresh()) {
            AdLog.i("QQNativeAd", " resume request again");
            try {
                setAdContainer(containerRef.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
