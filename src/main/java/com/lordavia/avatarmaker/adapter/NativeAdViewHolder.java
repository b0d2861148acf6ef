/*
 * Holder for native ad rows that looks up the ad_container view group once, when the holder is
 * created.
 */
package com.lordavia.avatarmaker.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lordavia.avatarmaker.R;

public class NativeAdViewHolder extends ItemViewHolder {
    public ViewGroup adContainer;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        adContainer = findView(R.id.ad_container);
    }
}
