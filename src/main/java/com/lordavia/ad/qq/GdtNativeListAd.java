/*
 * Native express ads for a list: loadAd requests count ads at once, and showAtPosition places one
 * of them into a row's container. The ad for a position is found by dividing the position by the
 * page size. Each placement is recorded in viewPositions, so onADClosed can find the closed view's
 * position and block that position from later display. The count listener receives -1 when the
 * refresh throttle refuses a load and when ads arrive.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.util.ScreenUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 腾讯广点通自渲染原生信息流
 */
public class GdtNativeListAd extends BaseNativeListAd implements NativeExpressAD.NativeExpressADListener {

    /**
     * Cached after the first createAdSize call, so the width is computed from the screen once per
     * instance.
     */
    private ADSize adSize;
    private NativeExpressAD nativeExpressAd;
    private List<NativeExpressADView> adViews;
    /**
     * Last position at which each view was shown; showing a view in another row overwrites its
     * entry.
     */
    private HashMap<NativeExpressADView, Integer> viewPositions = new HashMap<>();
    /**
     * Number of ads requested by the last load; it caps how many of the received views
     * showAtPosition will use.
     */
    private int loadCount = 0;
    /**
     * Exact positions whose ad was closed; reset does not clear them, so they also apply after
     * later loads.
     */
    private Set<Integer> closedPositions = new HashSet<>();

    public GdtNativeListAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setAdName("gdt");
        setAdType("native_small");
    }

    @Override
    public void loadAd(ViewGroup adContainer, int count) {
        // canRefresh is true unless refreshLimited was turned on, so by default every call makes a
        // request.
        if (canRefresh()) {
            super.loadAd(adContainer, count);
            loadCount = count;
            // This local variable hides the field; createAdSize fills the field on its first use.
            ADSize adSize = createAdSize(context);
            nativeExpressAd = new NativeExpressAD(context, adSize, getAdAppId(), adUnitId, this);
            nativeExpressAd.loadAD(count);
        } else {
            if (getListener() != null) {
                // -1 here and in onADLoaded is a signal, not a count of ads.
                getListener().onCountChanged(-1);
            }
        }
    }

    protected ADSize createAdSize(Context context) {
        if (adSize == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // E.g. a 1080 px wide screen at density 3.0 gives a width of 360.
            final int width = (int) (ScreenUtil.getScreenWidth(context) / density);
            adSize = new ADSize(width, 100);
        }
        return adSize;
    }

    @Override
    public void showAtPosition(ViewGroup adContainer, int position) {
        if (adViews == null || adViews.size() == 0) {
            return;
        }
        // The smaller of the views received and the views requested; e.g. 5 received of 10
        // requested gives 5.
        int maxPos = adViews.size() <= loadCount ? adViews.size() : loadCount;
        // Position 25 with page size 10 gives page index 2.
        int index = position / getPageSize();
        // With 3 usable ads, positions 0 to 29 map to an ad, and position 30 or above shows
        // nothing.
        if (index > (maxPos - 1)) {
            return;
        }
        if (closedPositions.contains(position)) {
            //广告被关闭了，不再显示广告
            return;
        }
        NativeExpressADView nativeExpressADView = adViews.get(index);
        if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == nativeExpressADView) {
            //同一个广告，不重复add
            return;
        }
        // A view can have only one parent, so it is detached from its previous row before being
        // added here.
        if (nativeExpressADView.getParent() != null) {
            ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
        }
        if (adContainer.getChildCount() > 0) {
            // Clears any other ad still held by this reused container.
            adContainer.removeAllViews();
        }
        adContainer.addView(nativeExpressADView);
        nativeExpressADView.render();
        viewPositions.put(nativeExpressADView, position);
    }


    @Override
    public void onNoAD(AdError adError) {
        notifyAdFailed();
    }


    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Replaces the list from any earlier load.
        this.adViews = list;
        if (getListener() != null && adViews != null) {
            getListener().onCountChanged(-1);
        }
        notifyAdLoaded();
    }


    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Only attached views are handled. A position is recorded only if showAtPosition placed
        // this view.
        if (nativeExpressADView.getParent() != null) {
            //标记这个位置广告被关闭了
            if (viewPositions.get(nativeExpressADView) != null) {
                Integer position = viewPositions.get(nativeExpressADView);
                closedPositions.add(position);
            }
            ((ViewGroup) nativeExpressADView.getParent()).removeAllViews();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {}

    @Override
    public void onRenderFail(NativeExpressADView adView) {
    }

    @Override
    public void reset() {
        // Also resets the refresh history for the next load.
        super.reset();
        if (adViews != null) {
            // Destroys the views and drops the list, so showAtPosition shows none until the next
            // load.
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
            adViews = null;
        }
    }
}
