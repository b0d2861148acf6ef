/*
 * Pairs an ad position name with its display strategy. It is a plain bean whose two fields stay
 * null until the setters fill them.
 */
package com.lordavia.ad.strategy;

/**
 * 广告位置及其策略
 */
public class AdPlacement {

    /**
     * 广告位置，如splash、banner、native、interstitial
     */
    private String position;

    private AdStrategy strategy;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AdStrategy strategy) {
        this.strategy = strategy;
    }
}
