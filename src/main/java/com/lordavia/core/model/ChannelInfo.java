/*
 * Holds a market name and a region for a channel; both fields start null and the setters store any
 * value without checks.
 */
package com.lordavia.core.model;

/**
 * 渠道信息：应用市场与地区
 */
public class ChannelInfo {
    private String market;
    private String region;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
