/*
 * Callbacks that every ad type reports through; each one receives the ad's AdIdConfig, so one
 * listener can tell ads apart.
 */
package com.lordavia.ad.base;

import com.lordavia.ad.AdIdConfig;

/**
 * 广告监听，只定义公用的回调
 */
public interface AdListener {

    void onAdFailed(AdIdConfig adInfo);

    void onAdLoaded(AdIdConfig adInfo);

    void onAdExposed(AdIdConfig adInfo);

    void onAdClicked(AdIdConfig adInfo);
}
