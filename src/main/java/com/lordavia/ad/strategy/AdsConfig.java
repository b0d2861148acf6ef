/*
 * Holds the ad configuration that Gson builds from JSON: the package name, a list of placements
 * with their strategies, and an update cycle used to decide when a cached copy is stale.
 * getUpdateCycle fills in a one-day default on first read, so callers never see null there.
 * getSampleAdConfiguration builds the fallback used when no JSON can be read.
 */
package com.lordavia.ad.strategy;

import com.lordavia.ad.base.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置
 */

public class AdsConfig {

    /**
     * 项目包名
     */
    private String packageName;

    /**
     * 广告配置
     */
    private List<AdPlacement> ads;

    /**
     * Filled by Gson from a matching JSON key; nothing in this class reads or writes it.
     */
    private List<String> analysisAds;

    /**
     * 更新周期
     */
    private AdUpdateCycle updateCycle;

    /**
     * Listener for the events of the ads placed by this config; not part of the JSON.
     */
    private transient AdListener eventListener;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<AdPlacement> getAds() {
        return ads;
    }

    public void setAds(List<AdPlacement> ads) {
        this.ads = ads;
    }

    public AdListener getEventListener() {
        return eventListener;
    }

    public AdUpdateCycle getUpdateCycle() {
        // A config whose JSON has no update cycle gets unit "day" and value 1; the default is
        // stored in the field, so later reads return the same object.
        if (updateCycle == null) {
            updateCycle = new AdUpdateCycle();
            updateCycle.setUnit("day");
            updateCycle.setValue(1);
        }
        return updateCycle;
    }

    public void setUpdateCycle(AdUpdateCycle updateCycle) {
        this.updateCycle = updateCycle;
    }

    /**
     * 获取默认配置，默认启动所有广告位置，所有广告
     *
     * @param pkgName 项目包名
     */
    public static AdsConfig getSampleAdConfiguration(String pkgName) {
        // Builds splash, banner, native and interstitial placements, each with a strategy whose
        // show flag is true; no update cycle is set, so getUpdateCycle supplies the one-day
        // default.
        AdsConfig adsConfig = new AdsConfig();
        adsConfig.setPackageName(pkgName);

        List<AdPlacement> adPlacements = new ArrayList<>();

        AdPlacement adPlacement = new AdPlacement();
        adPlacement.setPosition("splash");
        AdStrategy adStrategy = new AdStrategy();
        adStrategy.setShow(true);
        adPlacement.setStrategy(adStrategy);
        adPlacements.add(adPlacement);

        adPlacement = new AdPlacement();
        adPlacement.setPosition("banner");
        adStrategy = new AdStrategy();
        adStrategy.setShow(true);
        adPlacement.setStrategy(adStrategy);
        adPlacements.add(adPlacement);

        adPlacement = new AdPlacement();
        adPlacement.setPosition("native");
        adStrategy = new AdStrategy();
        adStrategy.setShow(true);
        adPlacement.setStrategy(adStrategy);
        adPlacements.add(adPlacement);

        adPlacement = new AdPlacement();
        adPlacement.setPosition("interstitial");
        adStrategy = new AdStrategy();
        adStrategy.setShow(true);
        adPlacement.setStrategy(adStrategy);
        adPlacements.add(adPlacement);

        adsConfig.setAds(adPlacements);

        return adsConfig;
    }
}
