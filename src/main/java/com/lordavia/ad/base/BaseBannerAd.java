/*
 * Base view for banner ads: a RelativeLayout that a platform subclass fills with its SDK's banner
 * view. It keeps its own copy of AdBase's AdIdConfig handling and listener fan-out, because it
 * must extend a layout class. The constructor sets the type to "banner" and fetches the
 * ConnectivityManager from the given context. refresh reuses the stored position to call the
 * subclass's loadAd. getActivity walks the context wrapper chain, so an SDK that needs an Activity
 * can get one even when the view was built with a wrapped context.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdIdConfig;
import com.lordavia.ad.analysis.AdAnalysisLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的横幅广告定义，各广告平台需继承这个类
 */
public abstract class BaseBannerAd extends RelativeLayout implements AdLoadable {

    protected ConnectivityManager connectivityManager;

    private String appId;//广告平台的ID，每家广告都分配了一个ID
    protected List<AdListener> listeners;
    /**
     * WRAP_CONTENT by default; a subclass may set a fixed height, which callers read through
     * getInitialHeight.
     */
    protected int initialHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private AdAnalysisLogger analysisLogger;
    protected AdIdConfig adInfo;

    public BaseBannerAd(Context context) {
        super(context);
        setAdType("banner");
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 设置广告的AppId
     *
     * @param id 广告的AppId
     */
    public void setAdAppId(String id) {
        appId = id;
    }

    public String getAdAppId() {
        return appId;
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public String getAdPosition() {
        // adInfo always exists after construction because the constructor calls setAdType, so this
        // returns null only when no position was set.
        return adInfo == null ? null : adInfo.getPosition();
    }

    public void setAdPosition(String position) {
        if (adInfo == null) {
            adInfo = new AdIdConfig();
        }
        adInfo.setPosition(position);
    }

    public String getAdType() {
        return adInfo == null ? null : adInfo.getType();
    }

    public void setAdType(String type) {
        if (adInfo == null) {
            adInfo = new AdIdConfig();
        }
        adInfo.setType(type);
    }

    protected void setAdName(String name) {
        if (adInfo == null) {
            adInfo = new AdIdConfig();
        }
        adInfo.setName(name);
    }

    @Deprecated
    public void setBaseAdListener(AdListener listener) {
        // It appends rather than replaces, so calling it twice registers two listeners.
        addAdListener(listener);
    }

    public void addAdListener(AdListener listener) {
        // The list is created on first use; a null listener is ignored rather than stored.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 广告加载失败
     */
    protected void notifyAdFailed() {
        if (listeners != null) {
            for (AdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdFailed(adInfo);
                }
            }
        }
    }

    /**
     * 广告加载成功
     */
    protected void notifyAdLoaded() {
        if (listeners != null) {
            for (AdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdLoaded(adInfo);
                }
            }
        }
    }



    /**
     * 广告展现
     */
    protected void notifyAdExposed() {
        if (listeners != null) {
            for (AdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdExposed(adInfo);
                }
            }
        }
    }

    /**
     * 广告被点击
     */
    protected void notifyAdClicked() {
        if (listeners != null) {
            for (AdListener listener : listeners) {
                if (listener != null) {
                    listener.onAdClicked(adInfo);
                }
            }
        }
    }

    /**
     * Loads the banner again for its position.
     */
    public void refresh() {
        // Passes null to loadAd when no position has been set; the subclass decides how to handle
        // that.
        loadAd(getAdPosition());
    }

    public AdAnalysisLogger getAnalysisLogger() {
        return analysisLogger;
    }

    public void setAdAnalysisLogger(AdAnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
    }

    /**
     * 从当前布局中，查找真实的Activity实例
     */
    protected Activity getActivity() {
        Context context = getContext();
        // Each pass unwraps one layer. When the chain reaches a base context that is not a wrapper
        // and no Activity was found, the method returns null, so callers must handle null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
