/*
 * Base for interstitial ads built from an Activity and an ad unit id. It tags itself
 * "interstitial" and reuses AdBase's listener fan-out. Subclasses supply the no-argument loadAd
 * that showInLayout calls.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

/**
 * 通用插屏广告，各广告平台需继承这个类
 */
public abstract class BaseInterstitialAd extends AdBase implements InterstitialAdLoadable{
    protected Activity activity;
    protected ConnectivityManager connectivityManager;
    protected String adUnitId;
    private String appId;
    private boolean loaded = false;

    public BaseInterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        setAdType("interstitial");
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 加载到界面中
     */
    public void showInLayout(RelativeLayout bottomContainer){
        // The container argument is not read; where the ad appears is left to the subclass's load.
        loadAd();
    }

    public void setAdAppId(String id) {
        this.appId = id;
    }

    public String getAdAppId() {
        return appId;
    }

    @Override
    public void reset() {
        //子类可根据情况重载这个方法
        super.reset();
    }
}
