package com.lordavia.ad.base;

import android.view.ViewGroup;

/**
 * 原生列表广告加载接口
 */
public interface NativeListLoadable {

    void loadAd(ViewGroup adContainer, int count);

    /**
     * Shows a loaded ad in the container of this list position. A network that binds its views
     * itself implements bindAdView instead.
     */
    default void showAtPosition(ViewGroup adContainer, int position) {
        // With neither method overridden, showing at a position leaves the container untouched.
        bindAdView(adContainer, position);
    }

    default void bindAdView(ViewGroup adContainer, int position) {
    }
}
