package com.lordavia.ad.base;

/**
 * 插屏广告加载接口
 */
public interface InterstitialAdLoadable {

    /**
     * Loads the ad. A network whose ad is loaded and shown in one step implements show instead.
     */
    default void loadAd() {
        // A network that overrides neither method makes loadAd do nothing, since show is empty by
        // default.
        show();
    }

    /**
     * Shows the ad. A network that shows the ad once it is received implements loadAd instead.
     */
    default void show() {
    }
}
