/*
 * Minimal load-by-position and destroy contract that banner ads implement.
 */
package com.lordavia.ad.base;

/**
 * 广告加载通用接口
 */
public interface AdLoadable {

    void loadAd(String posId);

    void destroy();

}
