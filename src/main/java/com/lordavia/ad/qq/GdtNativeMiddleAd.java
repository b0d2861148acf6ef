/*
 * Native list variant that requests a single ad and sizes it by layout type, using width 320 when
 * no width is set. The factory gives it layout 3, so it is tagged native_middle with a 300 by 260
 * size. After each showAtPosition it records the request time and clears the loaded flag that the
 * base list loadAd set.
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;

/**
 * 260高的广告，不是横幅
 */
public class GdtNativeMiddleAd extends GdtNativeListAd {

    public GdtNativeMiddleAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        setAdName("gdt");
        setAdType("native_middle");
    }

    @Override
    protected ADSize createAdSize(Context context) {

        int width;

        if (getAdWidth() == 0) {
            width = 320;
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
        return new ADSize(width, height);
    }

    @Override
    public void loadAd(ViewGroup adContainer, int count) {
        // count is ignored and one ad is requested, so showAtPosition maps only positions 0 to 9
        // to it.
        super.loadAd(adContainer, 1);
    }

    @Override
    public void showAtPosition(ViewGroup adContainer, int position) {
        super.showAtPosition(adContainer, position);
        // loaded is set by the base loadAd, so this records the time once per load, on the first
        // show after that load.
        if (isLoaded()) {
            recordRequestTime();
            resetLoaded();
        }
    }
}
