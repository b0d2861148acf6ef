package com.lordavia.ad.strategy;

/**
 * 配置更新周期，单位为day或hour
 */
public class AdUpdateCycle {

    private String unit;

    private int value;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The cycle in hours: a value in days counts 24 hours each, any other unit counts as hours.
     */
    public float getHours() {
        // A null unit counts as hours, and so does "Day", since the match is exact; 2 "day" gives
        // 48.
        return "day".equals(unit) ? value * 24 : value;
    }
}
