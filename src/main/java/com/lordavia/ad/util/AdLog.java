/*
 * Static wrappers over android.util.Log: d logs at debug, i at info and log at verbose level.
 */
package com.lordavia.ad.util;

import android.util.Log;

/**
 * 广告日志
 */
public class AdLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
