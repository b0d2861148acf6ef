package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

/**
 * Stand-in for the MiMo ad SDK's ad worker.
 */
public interface IAdWorker {
    void load(String adId) throws Exception;

    void load(String adId, int count) throws Exception;

    void loadAndShow(String adId) throws Exception;

    boolean isReady() throws Exception;

    void show() throws Exception;

    View updateAdView(View container, int index) throws Exception;

    void recycle() throws Exception;
}
