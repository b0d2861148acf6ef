/*
 * Supplies AdManager's channel hooks for two platforms: it maps a channel id to a new ad factory
 * and to an AdSettings filled from the fixed credential fields below. AdManager.initAds calls
 * createAdSource first. It calls getChannelConfig only when no non-empty settings were already
 * stored for that id.
 */
package com.lordavia.ad;

import com.lordavia.ad.base.AdFactory;
import com.lordavia.ad.qq.GdtAdFactory;
import com.lordavia.ad.xiaomi.XiaomiAdProvider;

public class AdChannelProvider implements AdManager.ChannelProvider {

    private String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
    private String xiaomiToken = "YOUR_XIAOMI_TOKEN";
    private String xiaomiKey = "YOUR_XIAOMI_KEY";
    private String xiaomiSecret = "YOUR_XIAOMI_SECRET";
    private String xiaomiSign = "YOUR_XIAOMI_SIGN";
    private String xiaomiSettingPageId = "YOUR_XIAOMI_SETTING_PAGE_ID";

    private String qqAppId = "YOUR_QQ_APP_ID";
    private String qqAppKey = "YOUR_QQ_APP_KEY";

    @Override
    public AdFactory createAdSource(String platform) {
        // "qq" and "gdt" are aliases for one factory; any other id, including null, yields null,
        // which initAds skips.
        if ("xiaomi".equals(platform)) {
            return new XiaomiAdProvider();
        } else if ("qq".equals(platform) || "gdt".equals(platform)) {
            return new GdtAdFactory();
        }
        return null;
    }

    @Override
    public AdSettings getChannelConfig(String id) {
        // Unknown ids get a fresh, empty AdSettings, so this method never returns null.
        AdSettings settings = new AdSettings();
        if ("xiaomi".equals(id)) {
            settings.setAppId(xiaomiAppId);
            settings.setAppKey(xiaomiSecret);
            settings.setAppSign(xiaomiSign);
            settings.setAppSecret(xiaomiKey);
            settings.setAppToken(xiaomiToken);
            settings.putExtra("setting_page", xiaomiSettingPageId);
            settings.putExtra("exit_menu", xiaomiKey);
            settings.putExtra("item_list", xiaomiKey);
        } else if ("qq".equals(id) || "gdt".equals(id)) {
            settings.setAppId(qqAppId);
            settings.setAppSign(qqAppKey);
        }
        return settings;
    }
}
