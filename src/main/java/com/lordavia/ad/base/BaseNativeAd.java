/*
 * Base for single native ads that draw into a container supplied by the caller. It holds the
 * container through a weak reference, so the ad does not keep a finished screen's views alive. Its
 * constructor turns on the refresh time limit from BaseNativeSlot. reset, onResume and onPause are
 * empty for platforms to fill in. A null Activity is accepted; connectivityManager then stays
 * null.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 需要指定高度的容器
 * 如SDK不提供UI布局，可继承这个类进行开发定制。
 */
public abstract class BaseNativeAd extends BaseNativeSlot implements NativeCallbacks {

    protected ConnectivityManager connectivityManager;
    /**
     * Weak, so a discarded screen's container can be garbage-collected; getAdContainer returns
     * null once that has happened.
     */
    protected WeakReference<ViewGroup> containerRef;
    protected Context context;
    protected String adUnitId;
    private String appId;

    public BaseNativeAd(Activity activity, String adUnitId) {
        this.context = activity;
        this.adUnitId = adUnitId;
        setAdType("native_small");
        setRefreshLimited(true);
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * 设置广告的容器，方便不在同一界面时加载广告
     */
    public void setAdContainer(ViewGroup adContainer) throws Exception {
        // Rejects null with a checked exception; GdtNativeAd starts its request from this call, so
        // callers must catch it.
        if (adContainer == null) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        }
        containerRef = new WeakReference<>(adContainer);
    }

    protected  ViewGroup getAdContainer(){
        return containerRef!=null&&containerRef.get()!=null?containerRef.get():null;
    }


    public void setAdAppId(String id) {
        this.appId = id;
    }

    public String getAdAppId() {
        return appId;
    }


    @Override
    public void reset() {
        //各平台按需实现
    }

    public void onResume() {

    }

    public void onPause() {

    }


}
