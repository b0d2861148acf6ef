/*
 * Static helpers for showing an ad and for rating the app; isRated and rateApp share one private
 * preferences file and its rated flag.
 */
package com.lordavia.core.util;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.AdManager;
import com.lordavia.core.channel.ChannelChecker;

import java.lang.ref.WeakReference;

public class AppUtils {

    private static final String PREFS = "app_rate";
    private static final String KEY_RATED = "rated";

    /**
     * 为仍在前台的Activity显示插屏广告
     */
    public static void showAd(WeakReference<Context> contextRef) {
        // The weak reference may already be cleared, so get() can return null; instanceof is false
        // for null, so nothing is shown then.
        Context context = contextRef.get();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            AdManager.getInstance().showInterstitial((Activity) context, null);
        }
    }

    public static boolean isRated(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    /**
     * 打开本应用在渠道应用市场的页面，并记住已评分
     */
    public static void rateApp(Context context) {
        // apply() updates the in-memory value at once, so isRated returns true from here on even
        // if opening the store page fails.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
        ChannelChecker.getInstance().openStore(context, context.getPackageName());
    }
}
