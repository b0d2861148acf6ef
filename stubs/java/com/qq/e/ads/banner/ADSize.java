package com.qq.e.ads.banner;

/**
 * Stand-in for the GDT ad SDK's banner size.
 */
public enum ADSize {
    BANNER
}
