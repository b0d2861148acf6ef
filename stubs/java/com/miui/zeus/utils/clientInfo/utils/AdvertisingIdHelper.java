package com.miui.zeus.utils.clientInfo.utils;

/**
 * Stand-in for the MiMo ad SDK's AdvertisingIdHelper: the Google advertising id comes from Google
 * Play services, which this build does not have, so the gaid is always empty.
 */
public final class AdvertisingIdHelper {
    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    public String getGaid() {
        return "";
    }
}
