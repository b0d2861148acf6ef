/*
 * Shared state for native ad slots: a loaded flag, a layout type and an optional request throttle.
 * When the throttle is on, canRefresh allows a new request only after more than
 * refreshIntervalMillis has passed since recordRequestTime. Subclasses must call recordRequestTime
 * themselves.
 */
package com.lordavia.ad.base;

/**
 * 广告容器定义
 * 如SDK不提供UI布局，可继承这个类进行开发定制。
 */
public abstract class BaseNativeSlot extends BaseAdSlot {


    protected boolean loaded = false;
    /**
     * The default 2 matches none of the branches in GdtNativeAd and GdtNativeMiddleAd, so their
     * plain size is used.
     */
    protected int layoutType = 2;
    /**
     * 0 means no fixed width, and subclasses then fall back to their default width.
     */
    private int adWidth = 0;
    private long refreshIntervalMillis = 30000;
    private long lastRequestTime = 0;
    private boolean refreshLimited = false;

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }


    protected int getAdWidth() {
        return adWidth;
    }


    protected boolean isLoaded() {
        return loaded;
    }

    protected void resetLoaded() {
        this.loaded = false;
    }

    /**
     * 设置是否请求广告有时间限制
     *
     * @param refreshLimited 如果有限制，在30秒内不会重复请求广告
     */
    public void setRefreshLimited(boolean refreshLimited) {
        this.refreshLimited = refreshLimited;
    }


    protected void recordRequestTime() {
        lastRequestTime = System.currentTimeMillis();
    }

    protected boolean canRefresh(){
        // lastRequestTime starts at 0, so the first check passes. For example, after a recorded
        // time of 100000 ms, a check at 129000 is refused and one at 130001 is allowed.
        return !refreshLimited||System.currentTimeMillis()-lastRequestTime>refreshIntervalMillis;
    }


}
