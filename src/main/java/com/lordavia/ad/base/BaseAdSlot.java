package com.lordavia.ad.base;

/**
 * 广告位基类，原生广告与开屏广告共用{@link AdBase}的广告信息与回调
 */
public abstract class BaseAdSlot extends AdBase {
}
