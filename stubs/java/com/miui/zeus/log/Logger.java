package com.miui.zeus.log;

import android.util.Log;

/**
 * Stand-in for the MiMo ad SDK's Logger: writes each message to android.util.Log under the
 * caller's tag.
 */
public final class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
