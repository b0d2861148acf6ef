/*
 * Holds whether ads are shown; the flag is false until setShow changes it.
 */
package com.lordavia.ad.strategy;

/**
 * 广告展示策略
 */
public class AdStrategy {

    /**
     * 是否展示广告
     */
    private boolean show;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
