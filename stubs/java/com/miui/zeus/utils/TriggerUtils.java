package com.miui.zeus.utils;

import java.util.UUID;

/**
 * Stand-in for the MiMo ad SDK's TriggerUtils: a fresh random UUID for each request.
 */
public final class TriggerUtils {
    public static String getTriggerId() {
        return UUID.randomUUID().toString();
    }
}
