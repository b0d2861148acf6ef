/*
 * Holds the shared state of a non-view ad, an AdIdConfig with name, type and position, and passes
 * load, failure, exposure and click events to a listener list. Subclasses call the protected
 * notify methods from their SDK callbacks. Each notify method hands the same adInfo object to
 * every non-null listener, in list order. The setters create adInfo on first use, so any of them
 * may be called first. reset here only empties the listener list and leaves adInfo as it is.
 */
package com.lordavia.ad.base;

import com.lordavia.ad.AdIdConfig;
import com.lordavia.ad.analysis.AdAnalysisLogger;

import java.util.List;

/**
 * 广告基类，包含收到广告需要同步的基本接口
 * 如SDK不提供UI布局，可继承这个类进行开发定制。
 */
public abstract  class AdBase {
    /**
     * Every listener receives this same object, so a later setter call changes what listeners see
     * in the events that follow.
     */
    protected AdIdConfig adInfo;
    /**
     * May be null; each notify method and clearListeners check for that and then do nothing.
     */
    protected List<AdListener> listeners;
    private AdAnalysisLogger analysisLogger;

    public void setAdPosition(String position) {
        if (adInfo == null) {
            adInfo = new AdIdConfig();
        }
        adInfo.setPosition(position);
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
     * Empties the list in place rather than dropping it, so the same list object stays in use.
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Subclasses override this to release their SDK objects; the override in BaseInterstitialAd
     * calls back here.
     */
    public void reset() {
        clearListeners();
    }

    public void setAnalysisLogger(AdAnalysisLogger analysisLogger) {
        this.analysisLogger = analysisLogger;
    }
}
