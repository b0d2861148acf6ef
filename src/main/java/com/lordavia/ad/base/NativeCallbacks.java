/*
 * Native-ad callbacks; NativeCountListener reports a changed ad count to list adapters.
 */
package com.lordavia.ad.base;

/**
 * 原生信息流广告特定的回调
 */
public interface NativeCallbacks {

    interface NativeCountListener {
        void onCountChanged(int newCount);
    }

}
