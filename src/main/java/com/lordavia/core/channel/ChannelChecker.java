/*
 * Holds the distribution channel for the whole process. A build string is parsed into a numeric
 * id, a market, a region and a free flag, and a separate name string is kept alongside; the app
 * uses them to choose ad platforms and open the right store. init parses the first string and
 * stores the second as the name, and the is... checks then read the id, the name or the region.
 * openStore and openPublisherPage switch on the id and try a specific store app first, falling
 * back to a web page or a generic market link. Until init runs, the id is 1 and the name is null,
 * so the name-based checks fall back to the id.
 */
package com.lordavia.core.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.core.model.ChannelInfo;

import java.util.List;

public class ChannelChecker {

    /**
     * Created lazily by getInstance or setChannel, which make the same null check.
     */
    private static ChannelChecker instance;

    private boolean freeVersion = false;

    private ChannelInfo channelInfo = new ChannelInfo();

    /**
     * Stays 1 until parseChannel sees a non-empty channel, so an unparsed checker answers true to
     * isGooglePlay.
     */
    private int channelId = 1;

    private String channelName;

    public static ChannelChecker getInstance() {
        if (instance == null) {
            instance = new ChannelChecker();
        }
        return instance;
    }

    @Deprecated
    public static void setChannel(String channel) {
        if (instance == null) {
            instance = new ChannelChecker();
        }
        instance.parseChannel(channel);
    }

    private void setChannelName(String channelName) {
        this.channelName = channelName;
    }


    /**
     * channel feeds parseChannel (id, market, region, free). channelName is stored as the name
     * read by isQq, isTencent, isOppoMarket and isFacebook.
     */
    public static void init(String channel, String channelName) {
        setChannel(channel);
        getInstance().setChannelName(channelName);
    }

    public boolean isGooglePlay() {
        // Both ids count: parseChannel gives 8 to a "google" channel that also contains "intl",
        // and 1 otherwise.
        return channelId == 1 || channelId == 8;
    }

    @Deprecated
    public boolean isQq() {
        if (channelName != null) {
            return channelName.contains("qq");
        }
        return false;
    }

    public boolean isTencent() {
        if (channelName != null) {
            // Matches "qq" or "gdt", so this is wider than isQq.
            return channelName.contains("qq") || channelName.contains("gdt");
        }
        return false;
    }


    public boolean isOppoMarket() {
        if (channelName != null) {
            return channelName.contains("oppo");
        }
        // With no name set, falls back to the parsed id 3.
        return isOppoType();
    }

    public boolean isHuaweiOversea() {
        return channelId == 7;
    }

    public boolean isSamsung() {
        return channelId == 9;
    }

    public boolean isFacebook() {
        if (channelName != null) {
            return channelName.contains("facebook");
        }
        // With no name set, ids 1, 8, 7 and 9 count, which are the ids of isGooglePlay,
        // isHuaweiOversea and isSamsung.
        return isGooglePlay() || isHuaweiOversea() || isSamsung();
    }

    public boolean isOversea() {
        // Region is "oversea" only for the branches of parseChannel that set it.
        if (channelInfo != null) {
            return "oversea".equals(channelInfo.getRegion());
        }
        return isFacebook();
    }

    public boolean isOppoType() {
        return channelId == 3;
    }

    public boolean isFree() {
        return freeVersion;
    }

    public boolean isXiaomi() {
        return channelId == 2;
    }

    /**
     * The tutorial video is a YouTube link, so it is offered only where YouTube serves.
     */
    public boolean isVideoEnabled() {
        return isOversea();
    }

    /**
     * Special channels show the list ad in the row's inner container: the Xiaomi list ad fills
     * only an empty container.
     */
    public boolean isSpecialChannel() {
        return isXiaomi();
    }

    public String getMarket() {
        return channelInfo.getMarket();
    }

    /**
     * Branches are tried in order and the first substring match wins. Example: "huawei_intl_free"
     * gives id 7, market "huawei", region "oversea", free true. An empty or null channel keeps the
     * previous id (initially 1), market, region and free flag.
     */
    public void parseChannel(String channel) {
        // A non-empty channel first resets the region to "china", and only branches that set
        // "oversea" or "other" change it. For example, a channel containing only "cn" gives id 99,
        // market "other" and region "china".
        if (!TextUtils.isEmpty(channel)) {
            channelInfo.setRegion("china");
            // Order matters: a channel containing both "qq" and "huawei" takes the "qq" branch and
            // gets id 4.
            if (channel.contains("google")) {
                if (channel.contains("intl")) {
                    channelId = 8;
                } else {
                    channelId = 1;
                }
                channelInfo.setMarket("googleplay");
                channelInfo.setRegion("oversea");
            } else if (channel.contains("xiao_mi")) {
                channelId = 2;
                channelInfo.setMarket("mi");
            } else if (channel.contains("oppo")) {
                channelId = 3;
                if (channel.contains("intl")) {
                    channelInfo.setRegion("oversea");

                }
                channelInfo.setMarket("oppo");
            } else if (channel.contains("qq")) {
                channelId = 4;
                channelInfo.setMarket("tencent");
            } else if (channel.contains("huawei")) {
                // 10 is the base id: "intl" changes it to 7 and makes the region overseas,
                // otherwise "gtd" gives 11.
                channelId = 10;
                if (channel.contains("intl")) {
                    channelId = 7;
                    channelInfo.setRegion("oversea");
                } else if (channel.contains("gtd")) {
                    channelId = 11;
                }
                channelInfo.setMarket("huawei");
            } else if (channel.contains("vivo")) {
                channelId = 5;
                channelInfo.setMarket("vivo");
            } else if (channel.contains("samsung")) {
                channelId = 9;
                channelInfo.setMarket("samsung");
                channelInfo.setRegion("oversea");
            } else if (channel.contains("alia")) {
                channelId = 12;
                channelInfo.setMarket("uc");
            } else if (channel.contains("m360") || channel.contains("qihoo360")) {
                channelId = 13;
                channelInfo.setMarket("qihoo360");
            } else if (channel.contains("sogou")) {
                channelId = 14;
                channelInfo.setMarket("sogou");
            } else if (channel.contains("lenovo")) {
                channelId = 99;
                channelInfo.setMarket("lenovo");
            } else if (channel.contains("flyme")) {
                channelId = 15;
                channelInfo.setMarket("flyme");
            } else if (channel.contains("cn")) {
                channelId = 99;
                channelInfo.setMarket("other");
            } else {
                // Any unmatched channel gets id 6, with region and market both "other".
                channelId = 6;
                channelInfo.setRegion("other");
                channelInfo.setMarket("other");
            }
            // Only the suffix counts, so "x_free" is free and "free_x" is not; this runs for every
            // non-empty channel.
            freeVersion = channel.endsWith("free");
        }

    }

    public void openStore(Context context, String appPackageName) {
        // Ids 10, 7 and 11 share one store. Ids 3, 5, 6, 8, 13, 14, 15 and 99 have no case and use
        // the default store.
        switch (channelId) {
            case 4:
                openTencentStore(context, appPackageName);
                break;
            case 10:
            case 7:
            case 11:
                openHuaweiStore(context, appPackageName);
                break;
            case 1:
                openGooglePlay(context, appPackageName);
                break;
            case 9:
                openSamsungStore(context, appPackageName);
                break;
            case 2:
                openXiaomiStore(context, appPackageName);
                break;
            case 12:
                openWandoujiaStore(context, appPackageName);
                break;
            default:
                openDefaultStore(context, appPackageName);
                break;
        }
    }

    public void openPublisherPage(Context context, String developer) {
        // Only ids 1, 2 and 4 have their own branch; every other id uses the generic market search
        // link.
        switch (channelId) {
            case 1:
                openGooglePlayPublisher(context, developer);
                break;
            case 2:
                openXiaomiStore(context, developer);
                break;
            case 4:
                openTencentStore(context, developer);
                break;
            default:
                openDefaultPublisher(context, developer);
                break;
        }
    }


    /**
     * 创建Viewintent
     */
    private Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * 打开某个网址.
     */
    private boolean openUrl(Context context, String url) {
        // With no store package there is no installed-store check, so this only tries
        // startActivity and reports whether it threw.
        return tryOpenMarket(context, url, null);
    }

    public void openSamsungStore(Context context, String appPackageName) {
        // The store's own URI scheme is tried first; if nothing takes it, the web page opens
        // instead.
        if (!openUrl(context, "samsungapps://ProductDetail/" + appPackageName)) {
            Intent intent = createViewIntent("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openHuaweiStore(Context context, String appPackageName) {
        // Falls back to the generic market link, which any installed store may answer.
        if (!tryOpenMarket(context, "market://details?id=" + appPackageName, "com.huawei.appmarket")) {
            openDefaultStore(context, appPackageName);
        }
    }

    /**
     * Returns false when the named package is not among the activities resolving the intent, or
     * when startActivity throws. Otherwise the intent is limited to that package, so only that
     * store handles it.
     */
    private boolean tryOpenMarket(Context context, String url, String storePackage) {
        Intent intent = createViewIntent(url);
        boolean storeInstalled = true;
        if (!TextUtils.isEmpty(storePackage)) {
            //查看应用市场是否安装
            storeInstalled = false;
            PackageManager manager = context.getPackageManager();
            // Flags 0 lists every matching activity; the loop stops at the first one whose package
            // equals storePackage.
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            for (ResolveInfo info : infos) {
                if (info.activityInfo.packageName.equals(storePackage)) {
                    intent.setPackage(storePackage);
                    storeInstalled = true;
                    break;
                }
            }
        }
        if (!storeInstalled) {
            return false;
        }
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    public void openWandoujiaStore(Context context, String appPackageName) {
        if (!tryOpenMarket(context, "market://details?id=" + appPackageName, "com.wandoujia.phoenix2")) {
            openDefaultStore(context, appPackageName);
        }
    }

    public void openGooglePlay(Context context, String appPackageName) {
        if (!tryOpenMarket(context, "market://details?id=" + appPackageName, "com.android.vending")) {
            // The result of openUrl is ignored, so if nothing handles the https link the call
            // simply ends.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    public void openXiaomiStore(Context context, String appPackageName) {
        if (!tryOpenMarket(context, "market://details?id=" + appPackageName, "com.xiaomi.market")) {
            openUrl(context, "http://app.mi.com/details?id=" + appPackageName);
        }
    }

    public void openTencentStore(Context context, String appPackageName) {
        if (!tryOpenMarket(context, "market://details?id=" + appPackageName, "com.tencent.android.qqdownloader")) {
            openUrl(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + appPackageName);
        }
    }

    public void openDefaultStore(Context context, String appPackageName) {
        // No store package and no fallback: if no app handles market links, nothing opens.
        openUrl(context, "market://details?id=" + appPackageName);
    }

    public void openGooglePlayPublisher(Context context, String developer) {
        // Same pattern as openGooglePlay, but with a publisher search query instead of a details
        // page.
        if (!tryOpenMarket(context, "market://search?q=pub:" + developer, "com.android.vending")) {
            openUrl(context, "http://play.google.com/store/search?q=pub:" + developer);
        }
    }

    public void openDefaultPublisher(Context context, String developer) {
        openUrl(context, "market://search?q=pub:" + developer);

    }

}
