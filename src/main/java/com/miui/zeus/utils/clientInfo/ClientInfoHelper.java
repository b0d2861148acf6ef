/*
 * Collects device, user and app details into three separate JSONObjects. Each builder wraps its
 * puts in one try block. An exception is logged, and the object comes back holding only the fields
 * put before it, with nothing thrown to the caller. getUserInfo chooses which device identifiers
 * to include from the AdPolicyUtils region checks.
 */
package com.miui.zeus.utils.clientInfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.clientInfo.utils.AdvertisingIdHelper;
import com.miui.zeus.utils.AdPolicyUtils;
import com.miui.zeus.utils.TriggerUtils;
import com.miui.zeus.utils.device.DeviceInfoUtils;
import com.miui.zeus.utils.network.NetworkUtils;

import java.util.Locale;

import org.json.JSONObject;

public final class ClientInfoHelper {
    private static final String TAG = "ClientInfoHelper";

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("screenWidth", DeviceInfoUtils.getScreenWidth(context));
            deviceInfo.put("screenHeight", DeviceInfoUtils.getScreenHeight(context));
            // The cast drops any fractional density, e.g. 2.75 becomes 2.
            deviceInfo.put("screenDensity", (int) DeviceInfoUtils.getScreenDensity(context));
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("androidVersion", DeviceInfoUtils.getAndroidVersion(context));
            deviceInfo.put("miuiVersion", DeviceInfoUtils.getMiuiVersion());
            deviceInfo.put("miuiVersionName", DeviceInfoUtils.getMiuiVersionName());
            deviceInfo.put("bc", AdPolicyUtils.getBc());
            // Locale.US keeps the lowercased manufacturer independent of the device language.
            deviceInfo.put("make", Build.MANUFACTURER.toLowerCase(Locale.US));
            deviceInfo.put("isInter", AdPolicyUtils.isInternational());
            deviceInfo.put("os", "android");
        } catch (Exception e) {
            Logger.error(TAG, "buildDeviceInfo exception", e);
        }
        return deviceInfo;
    }

    public static JSONObject getUserInfo(Context context) {
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("locale", DeviceInfoUtils.getLocale());
            userInfo.put("language", DeviceInfoUtils.getLanguage());
            userInfo.put("country", DeviceInfoUtils.getCountry());
            userInfo.put("customization", DeviceInfoUtils.getCustomization());
            userInfo.put("networkType", NetworkUtils.getNetworkType(context));
            userInfo.put("connectionType", NetworkUtils.getConnectionType(context));
            userInfo.put("ua", DeviceInfoUtils.getUserAgent());
            userInfo.put("serviceProvider", NetworkUtils.getServiceProvider(context));
            userInfo.put("triggerId", TriggerUtils.getTriggerId());
            // The EU check comes first, so an EU device sends a gaid only with personalized ads
            // enabled and no identifier otherwise, even if it is also international.
            if (AdPolicyUtils.isEuRegion()) {
                Logger.info(TAG, "Is in EU region");
                if (AdPolicyUtils.isPersonalizedAdEnabled(context)) {
                    Logger.info(TAG, "Open personalizedAdEnabled");
                    userInfo.put("gaid", AdvertisingIdHelper.getInstance().getGaid());
                }
            } else if (AdPolicyUtils.isInternational()) {
                userInfo.put("gaid", AdvertisingIdHelper.getInstance().getGaid());
            } else {
                userInfo.put("imei", DeviceInfoUtils.getImei(context));
                userInfo.put("mac", DeviceInfoUtils.getMac(context));
                userInfo.put("aaid", AdPolicyUtils.getAaid(context));
                userInfo.put("androidId", DeviceInfoUtils.getAndroidId(context));
                userInfo.put("ip", NetworkUtils.getIpAddress());
            }
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonUserInfo exception", e);
        }
        return userInfo;
    }

    public static JSONObject getCommonAppInfo(Context context) {
        // A null context gives null rather than an empty object.
        if (context == null) {
            return null;
        }
        final String packageName = context.getPackageName();
        return buildApplicationInfo(context, packageName);
    }

    public static JSONObject buildApplicationInfo(Context context, String packageName) {
        // Null for a null context or empty package name; any package name may be passed, not only
        // the caller's own.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("platform", DeviceInfoUtils.getPlatform());
            appInfo.put("packageName", packageName);
            appInfo.put("version", DeviceInfoUtils.getAppVersion(context, packageName));
        } catch (Exception e) {
            Logger.error(TAG, "buildCommonApplicationInfo exception", e);
        }
        return appInfo;
    }
}
