/*
 * Base for splash ads: the subclass's showSplash loads the ad and shows it in the given container.
 * Results are reported through SplashListener rather than AdListener. The listener is set
 * separately from construction and may be null, so subclasses must check it before each callback.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 通用的开屏广告定义，各广告平台需继承这个类
 */
public abstract class BaseSplashAd extends BaseAdSlot {

    /**
     * 需要在Activity模板中实现的控制接口
     */
    public interface SplashListener {
        void onPresented();// 广告正式展现（只有在onPresented后，才算广告成功展现）
        void onDismissed();// 广告被关闭
        void onFailed(String errMsg); //广告展现失败
    }

    protected String adUnitId;
    private String appId;
    protected SplashListener listener;
    protected boolean loaded = false;
    /**
     * 15 seconds, expressed in milliseconds.
     */
    protected long timeoutMillis = 15000;


    public BaseSplashAd(String adUnitId) {
        this.adUnitId = adUnitId;
        setAdType("splash");
    }

    protected SplashListener getListener() {
        return listener;
    }

    /**
     * 设置ADListener, 可根据SplashListener中的回调方法控制当前页面行为
     */
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }


    public boolean isLoaded() {
        return loaded;
    }


    public void setAdAppId(String id) {
        this.appId = id;
    }

    public String getAdAppId() {
        return appId;
    }

    /**
     * 加载并显示开屏广告
     */
    public abstract void showSplash(Activity activity, ViewGroup adContainer);
}
