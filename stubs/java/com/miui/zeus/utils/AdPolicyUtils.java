package com.miui.zeus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the MiMo ad SDK's AdPolicyUtils: the region is the MIUI system property
 * ro.miui.region, or the default locale's country where that is not set. A region other than CN
 * is international; the EU is the list of member state codes below. Personalised ads follow the
 * global setting "personalized_ad_enabled" (off unless set to 1). The aaid is an id made once per
 * app install and kept in the app's preferences. bc is the build configuration (Build.TYPE).
 */
public final class AdPolicyUtils {
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
            "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    public static String getBc() {
        return Build.TYPE;
    }

    public static boolean isInternational() {
        return !"CN".equals(getRegion());
    }

    public static boolean isEuRegion() {
        return EU_COUNTRIES.contains(getRegion());
    }

    public static boolean isPersonalizedAdEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "personalized_ad_enabled", 0) == 1;
    }

    public static String getAaid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("zeus_ad_policy", Context.MODE_PRIVATE);
        String aaid = prefs.getString("aaid", null);
        if (aaid == null) {
            aaid = UUID.randomUUID().toString();
            prefs.edit().putString("aaid", aaid).apply();
        }
        return aaid;
    }

    private static String getRegion() {
        String region = "";
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            region = (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.miui.region", "");
        } catch (Exception e) {
            // not readable here: fall back to the locale
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.US);
    }
}
