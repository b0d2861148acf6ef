/*
 * Tests AdManager's singleton: which concrete ad class each create call returns per platform name,
 * when fallback objects replace network ads, and how settings lookup aliases names and falls back.
 * Each test builds a plain Activity and waits in Ui.finishTasks for the startup config load.
 * Because the singleton outlives each test, tearDown restores a sample strategy so that placements
 * hidden in one test do not reach the next.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.Ui;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.qq.GdtBannerAd;
import com.lordavia.ad.qq.GdtNativeAd;
import com.lordavia.ad.qq.GdtNativeMiddleAd;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.xiaomi.XiaomiBannerView;
import com.lordavia.ad.xiaomi.XiaomiInterstitialAd;
import com.lordavia.ad.xiaomi.XiaomiNativeAd;
import com.lordavia.ad.xiaomi.XiaomiNativeAdList;
import com.lordavia.ad.xiaomi.XiaomiSplashAd;
import com.miui.zeus.mimo.sdk.MimoSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The same instance the app uses, so changes made here are visible to app code.
     */
    private final AdManager ads = AdManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Blocks until the config-load broadcast has been sent and no counted AsyncTask is
        // pending, so the loaded strategy is in place before any assertion.
        Ui.finishTasks();
    }

    @After
    public void tearDown() {
        // Needed because one test sets show=false on every placement of the shared config.
        ads.setAdsConfig(AdsConfig.getSampleAdConfiguration("test"));
    }

    @Test
    public void startRegistersTheProviderNetworksAndLoadsTheStrategy() {
        // These values come from the settings registered at app start, with "xiaomi" as the
        // default platform.
        assertEquals("xiaomi", ads.getDefaultPlatform());
        assertEquals("YOUR_XIAOMI_APP_ID", ads.getSettings("xiaomi").getAppId());
        assertEquals("YOUR_XIAOMI_KEY", ads.getSettings("xiaomi").getExtra("item_list"));
        assertEquals("YOUR_QQ_APP_KEY", ads.getSettings("qq").getAppSign());
        assertTrue(MimoSdk.isSdkReady());
        assertTrue(ads.hasAdsConfig());
    }

    @Test
    public void createsTheRegisteredNetworksAdsForAPlatform() {
        assertTrue(ads.createBannerAd(activity) instanceof XiaomiBannerView);
        // "gdt" is accepted as another name for the "qq" network and yields the same classes.
        assertTrue(ads.createBannerAd("gdt", activity) instanceof GdtBannerAd);
        assertTrue(ads.createNativeAd("qq", activity, "unit") instanceof GdtNativeAd);
        assertTrue(ads.createNativeAd("xiaomi", activity, "unit") instanceof XiaomiNativeAd);
        BaseNativeListAd middle = ads.createDefaultNativeAd("qq", activity, "unit");
        assertTrue(middle instanceof GdtNativeMiddleAd);
        // The middle ad takes its app id from the "qq" settings.
        assertEquals("YOUR_QQ_APP_ID", middle.getAdAppId());
        assertTrue(ads.createNativeListAd("xiaomi", activity, "unit") instanceof XiaomiNativeAdList);
        assertTrue(ads.createInterstitialAd(activity, "unit") instanceof XiaomiInterstitialAd);
        // An unregistered platform name gets the default platform's ad, here the "xiaomi" splash.
        assertTrue(ads.createSplashAd("facebook", "unit") instanceof XiaomiSplashAd);
        assertEquals("YOUR_QQ_APP_ID", ads.createNativeAd("gdt", activity, "unit").getAdAppId());
    }

    @Test
    public void fallsBackWithoutUnitIdOrWhenTheStrategyHidesThePosition() {
        // An empty or null unit id yields a fallback object instead of a network ad; these cases
        // are checked before the strategy is changed.
        assertTrue(ads.createNativeAd("qq", activity, "") instanceof FallbackNativeAdView);
        assertTrue(ads.createDefaultNativeAd("qq", activity, null) instanceof FallbackNativeListAd);
        assertTrue(ads.createSplashAd("") instanceof FallbackSplashAd);
        // Hides every placement of the live config, after which the create calls return fallbacks
        // even with a unit id.
        for (AdPlacement placement : ads.getAdsConfig().getAds()) {
            placement.getStrategy().setShow(false);
        }
        assertTrue(ads.createBannerAd(activity) instanceof BannerAdView);
        assertTrue(ads.createNativeListAd(activity, "unit") instanceof FallbackNativeListAd);
        assertTrue(ads.createInterstitialAd(activity, "unit") instanceof FallbackInterstitialAd);
    }

    @Test
    public void settingsLookupAliasesQqAndGdtAndFallsBackToTheDefaults() {
        // A separate instance, so these registrations leave the app's singleton untouched.
        AdManager manager = new AdManager();
        AdSettings gdt = new AdSettings();
        manager.putSettings("gdt", gdt);
        // Settings stored under "gdt" are found under "qq"; storing under "qq" afterwards replaces
        // them for both names.
        assertSame(gdt, manager.getSettings("qq"));
        AdSettings qq = new AdSettings();
        manager.putSettings("qq", qq);
        assertSame(qq, manager.getSettings("gdt"));
        // A platform with no settings of its own falls back to getConfig(), whose app id is still
        // null here.
        assertSame(manager.getConfig(), manager.getSettings("xiaomi"));
        assertNull(manager.getSettings("xiaomi").getAppId());
        // Once the default platform changes, both the empty name and getConfig() resolve to the
        // "qq" settings.
        manager.setDefaultPlatform("qq");
        assertSame(qq, manager.getSettings(""));
        assertSame(qq, manager.getConfig());
    }
}
