/*
 * Each callback appends one word, so a test can compare toString() with a string such as "[loaded
 * main_banner, exposed]". onAdFailed and onFailed both write "failed", so the list does not tell
 * the two apart.
 */
package com.lordavia.ad;

import com.lordavia.ad.base.AdListener;
import com.lordavia.ad.base.BaseSplashAd;

import java.util.ArrayList;

/**
 * Writes down, in order, each event that an ad reports to its listener.
 */
public class AdEvents extends ArrayList<String> implements AdListener, BaseSplashAd.SplashListener {
    public void onAdFailed(AdIdConfig adInfo) {
        add("failed");
    }

    public void onAdLoaded(AdIdConfig adInfo) {
        // A null position prints as "null" through string concatenation.
        add("loaded " + adInfo.getPosition());
    }

    public void onAdExposed(AdIdConfig adInfo) {
        add("exposed");
    }

    public void onAdClicked(AdIdConfig adInfo) {
        add("clicked");
    }

    public void onPresented() {
        add("presented");
    }

    public void onDismissed() {
        add("dismissed");
    }

    public void onFailed(String errMsg) {
        add("failed");
    }
}
