package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * Stand-in for the MiMo ad SDK's entry point: it only remembers that it was initialised.
 */
public class MimoSdk {
    private static boolean ready;

    public static void init(Context context, String appId, String appKey, String appToken) {
        ready = true;
    }

    public static boolean isSdkReady() {
        return ready;
    }
}
