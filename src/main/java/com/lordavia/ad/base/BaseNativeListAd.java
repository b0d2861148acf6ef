/*
 * Base for native ads shown in list rows: one load requests several ads, and the caller later
 * places them by position. The page size of 10 maps list positions to loaded ads.
 * NativeCountListener tells the list adapter when the ad count changes. The base loadAd only sets
 * the loaded flag; platforms override it to make the request.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

/**
 * 需要指定高度的容器
 * 如SDK不提供UI布局，可继承这个类进行开发定制。
 */
public abstract class BaseNativeListAd extends BaseNativeSlot implements NativeListLoadable {

    /**
     * Number of list positions each loaded ad covers; read through getPageSize and never set in
     * this class.
     */
    private int pageSize = 10;
    protected ConnectivityManager connectivityManager;
    protected Context context;
    protected NativeCallbacks.NativeCountListener listener;
    protected String adUnitId;
    private String appId;

    public BaseNativeListAd(Activity activity, String adUnitId) {
        this.context = activity;
        this.adUnitId = adUnitId;
        setAdType("native_small");
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public NativeCallbacks.NativeCountListener getListener() {
        return listener;
    }

    /**
     * 设置广告数量变化监听
     */
    public void setListener(NativeCallbacks.NativeCountListener listener) {
        this.listener = listener;
    }

    public void loadAd(ViewGroup adContainer, int count) {
        // Subclasses that call super here get the loaded flag set before their own request starts.
        this.loaded = true;
        //各平台按需实现
    }

    public void setAdAppId(String id) {
        this.appId = id;
    }

    public String getAdAppId() {
        return appId;
    }

    protected int getPageSize() {
        return pageSize;
    }

    @Override
    public void reset() {
        //各平台按需实现
    }
}
