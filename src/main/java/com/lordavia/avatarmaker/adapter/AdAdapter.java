/*
 * Gives an item adapter one settable native list ad, which subclasses read through getAd while
 * binding their rows.
 */
package com.lordavia.avatarmaker.adapter;

import com.lordavia.ad.base.BaseNativeListAd;

public abstract class AdAdapter extends ItemAdapter {
    private BaseNativeListAd ad;

    public BaseNativeListAd getAd() {
        return ad;
    }

    public void setAd(BaseNativeListAd ad) {
        this.ad = ad;
    }
}
