/*
 * Routes ad requests to one of several channel ad factories and substitutes a do-nothing fallback
 * ad when no real one can be built. initAds fills adSources from the ChannelProvider, storing each
 * channel's settings and starting its SDK. The create methods then pick a factory through
 * selectAdSource and check the placement strategy from adsConfig. They stamp the result with an
 * app id from getSettings and the shared analysis logger. showCount and frequency gate
 * tryShowInterstitial.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.analysis.AdAnalysisLogger;
import com.lordavia.ad.base.AdFactory;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseInterstitialAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.BaseSplashAd;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 多渠道广告生成工厂类，
 * 管理{@link AdFactory}的创建
 */
public class AdManager extends AdFactory {

    private static AdManager instance;

    /**
     * Lazily creates the shared instance on first call; the constructor is public, so other
     * instances can exist with their own sources and settings.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private String strategyKey;

    /**
     * Field initializers run before this body, so defaultSettings ends up as an empty AdSettings
     * rather than the null in its declaration.
     */
    public AdManager() {
        defaultSettings = new AdSettings();
    }

    public interface AdListener {

    }

    private String defaultPlatform = "admob";
    private AdSettings defaultSettings = null;
    private boolean enabled = true;
    // 广告展示频率
    private int frequency = 10;
    // 广告展示频率计数
    private int showCount = 0;
    private int timeout = 15;
    /**
     * Settings per channel id, written by putSettings (by callers or by initAds) and read through
     * getSettings, which resolves the qq/gdt aliases.
     */
    private Map<String, AdSettings> settingsMap = new LinkedHashMap<>();
    // 广告套餐配置
    private AdsConfig adsConfig;
    /**
     * Factories whose SDK init finished without throwing, in the order initAds met them;
     * selectAdSource may fall back to the first one.
     */
    private Map<String, AdFactory> adSources = new LinkedHashMap<>();
    private AdListener listener;

    private ChannelProvider channelProvider;
    private AdAnalysisLogger analysisLogger;

    @Deprecated
    public interface ChannelProvider {
        AdSettings getChannelConfig(String id);

        AdFactory createAdSource(String platform);
    }

    /**
     * Rebuilds adSources from a comma-separated id list. For example, "gdt,xiaomi" makes gdt the
     * default platform, and each id gets a factory, settings and SDK init. A missing
     * ChannelProvider or null ids returns before anything is cleared.
     */
    @Deprecated
    public void initAds(Context context, String ids) {
        if (this.channelProvider == null) {
            return;
        }
        if (ids == null) {
            return;
        }
        // 先清空广告源
        adSources.clear();
        // Entries are not trimmed, so "gdt, xiaomi" yields " xiaomi", which no channel matches; an
        // empty string gives one empty id.
        String[] adIds = ids.split(",");
        // The first id becomes default even if its factory later fails to build.
        if (adIds.length > 0) {
            // 将adIds中的第一个设置为默认渠道
            setDefaultPlatform(adIds[0]);
        }
        for (String adid : adIds) {
            // A failure in one channel is logged below and that channel is left out, while the
            // remaining ids are still processed.
            try {
                AdFactory factory = channelProvider.createAdSource(adid);
                // 各渠道创建广告源失败时，factory为null
                if (factory == null) {
                    continue;
                }
                // Settings stored with putSettings win unless empty per AdSettings.isEmpty. With
                // nothing stored, getSettings returns the empty defaultSettings, which also leads
                // to the provider's config.
                AdSettings settings = getSettings(adid);
                // 用户未设置配置，或者配置为空，则获取默认配置
                if (settings == null || settings.isEmpty()) {
                    settings = channelProvider.getChannelConfig(adid);
                    putSettings(adid, settings);
                }
                // 初始化广告SDK
                factory.initSdk(context, settings.getAppId());
                adSources.put(adid, factory);
            } catch (Exception e) {
                Log.e("LordaViaAds", String.valueOf(e.getMessage()));
            }
        }
        // 初始化广告策略
        initStrategy(context);
    }

    public void setChannelProvider(ChannelProvider channelProvider) {
        this.channelProvider = channelProvider;
    }

    /**
     * Null when ads are disabled, which makes every create method return its fallback.
     */
    private AdFactory selectAdSource(String provider) {
        AdFactory factory = null;
        if (!isEnabled()) {
            return null;
        }
        if (provider == null) {
            provider = this.defaultPlatform;
        }
        // For "gdt" or "qq", the "gdt" entry wins if both exist; if neither exists, the result
        // stays null without the first-source fallback.
        if ("gdt".equals(provider) || "qq".equals(provider)) {
            if (adSources.containsKey("gdt")) {
                factory = adSources.get("gdt");
            } else if (adSources.containsKey("qq")) {
                factory = adSources.get("qq");
            }
        } else if (adSources.containsKey(provider)) {
            factory = adSources.get(provider);
        } else if (adSources.size() > 0) {
            // 默认处理
            factory = new ArrayList<>(adSources.values()).get(0);
        }
        return factory;
    }

    @Override
    public BaseNativeAd createNativeAd(Activity activity, String adUnitId) {
        return createNativeAd(null, activity, adUnitId);
    }

    public BaseNativeAd createNativeAd(String platform, Activity activity, String adUnitId) {
        AdFactory factory = selectAdSource(platform);
        BaseNativeAd adView = null;
        AdStrategy adStrategy = findStrategy("native");
        // A real ad needs the "native" strategy absent or showing, a factory and a non-empty unit
        // id; otherwise, or if the factory returns null, the fallback stands in.
        if ((adStrategy == null || adStrategy.isShow()) && factory != null && !TextUtils.isEmpty(adUnitId)) {
            adView = factory.createNativeAd(activity, adUnitId);
        }
        if (adView == null) {
            adView = new FallbackNativeAdView(activity, adUnitId);
        }
        // The app id comes from the requested platform's settings (default platform when null),
        // even when selectAdSource substituted another factory.
        adView.setAdAppId(getSettings(platform).getAppId());
        adView.setAnalysisLogger(analysisLogger);
        return adView;
    }

    /**
     * Uses the same "native" strategy but asks the factory's createMiddleNativeAd, falling back to
     * a FallbackNativeListAd.
     */
    public BaseNativeListAd createDefaultNativeAd(String platform, Activity activity, String adUnitId) {
        AdFactory factory = selectAdSource(platform);
        BaseNativeListAd nativeAd = null;
        AdStrategy adStrategy = findStrategy("native");
        if ((adStrategy == null || adStrategy.isShow()) && factory != null && !TextUtils.isEmpty(adUnitId)) {
            nativeAd = factory.createMiddleNativeAd(activity, adUnitId);
        }
        if (nativeAd == null) {
            nativeAd = new FallbackNativeListAd(activity, adUnitId);
        }
        // The app id comes from the requested platform's settings, as in createNativeAd.
        nativeAd.setAdAppId(getSettings(platform).getAppId());
        nativeAd.setAnalysisLogger(analysisLogger);
        return nativeAd;
    }

    @Override
    public BaseBannerAd createBannerAd(Context context) {
        return createBannerAd(null, context);
    }

    public BaseBannerAd createBannerAd(String platform, Context context) {
        AdFactory factory = selectAdSource(platform);
        BaseBannerAd adView = null;
        AdStrategy adStrategy = findStrategy("banner");
        // A banner takes no unit id, so only the strategy and an available factory decide;
        // BannerAdView is the fallback.
        if ((adStrategy == null || adStrategy.isShow()) && factory != null) {
            adView = factory.createBannerAd(context);
        }
        if (adView == null) {
            // 如果各渠道都没有创建成功，则在这里创建默认的广告view
            adView = new BannerAdView(context);
        }
        adView.setAdAppId(getSettings(platform).getAppId());
        adView.setAdAnalysisLogger(analysisLogger);
        return adView;
    }

    @Override
    public BaseInterstitialAd createInterstitialAd(Activity activity, String adUnitId) {
        return createInterstitialAd(null, activity, adUnitId);
    }

    public BaseInterstitialAd createInterstitialAd(String platform, Activity activity, String adUnitId) {
        AdFactory factory = selectAdSource(platform);
        BaseInterstitialAd interstitialAd = null;
        AdStrategy adStrategy = findStrategy("interstitial");
        if ((adStrategy == null || adStrategy.isShow()) && factory != null && !TextUtils.isEmpty(adUnitId)) {
            interstitialAd = factory.createInterstitialAd(activity, adUnitId);
        }
        if (interstitialAd == null) {
            interstitialAd = new FallbackInterstitialAd(activity, adUnitId);
        }
        interstitialAd.setAdAppId(getSettings(platform).getAppId());
        interstitialAd.setAnalysisLogger(analysisLogger);
        return interstitialAd;
    }

    @Override
    public BaseNativeListAd createNativeListAd(Activity activity, String adUnitId) {
        return createNativeListAd(null, activity, adUnitId);
    }

    public BaseNativeListAd createNativeListAd(String platform, Activity activity, String adUnitId) {
        AdFactory factory = selectAdSource(platform);
        BaseNativeListAd nativeListAd = null;
        // The "native" placement strategy governs native, middle native and list ads alike.
        AdStrategy adStrategy = findStrategy("native");
        if ((adStrategy == null || adStrategy.isShow()) && factory != null && !TextUtils.isEmpty(adUnitId)) {
            nativeListAd = factory.createNativeListAd(activity, adUnitId);
        }
        if (nativeListAd == null) {
            nativeListAd = new FallbackNativeListAd(activity, adUnitId);
        }
        nativeListAd.setAdAppId(getSettings(platform).getAppId());
        nativeListAd.setAnalysisLogger(analysisLogger);
        return nativeListAd;
    }

    @Override
    public BaseSplashAd createSplashAd(String adUnitId) {
        return createSplashAd(null, adUnitId);
    }

    public BaseSplashAd createSplashAd(String platform, String adUnitId) {
        AdFactory factory = selectAdSource(platform);
        BaseSplashAd splashAd = null;
        AdStrategy adStrategy = findStrategy("splash");
        if ((adStrategy == null || adStrategy.isShow()) && factory != null && !TextUtils.isEmpty(adUnitId)) {
            splashAd = factory.createSplashAd(adUnitId);
        }
        if (splashAd == null) {
            splashAd = new FallbackSplashAd(adUnitId);
        }
        splashAd.setAdAppId(getSettings(platform).getAppId());
        splashAd.setAnalysisLogger(analysisLogger);
        return splashAd;
    }

    public void showInterstitial(Activity activity, RelativeLayout layout) {
        showCount = 0;
        // The default platform's app token is the interstitial unit id; an empty token yields the
        // fallback ad. The counter was reset just before, so frequency checks restart from zero.
        BaseInterstitialAd ad = createInterstitialAd(activity, getConfig().getAppToken());
        if (ad != null) {
            ad.showInLayout(layout);
        }
    }

    public void tryShowInterstitial(Activity activity, RelativeLayout layout) {
        if (shouldShowInterstitial(activity)) {
            showInterstitial(activity, layout);
        }
    }

    public void setEventListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * With frequency 10, calls 1 to 9 return false and the 10th true. The count resets only in
     * showInterstitial, so every later call stays true until a show. A frequency of zero or below,
     * or disabled ads, returns false without counting.
     */
    public boolean shouldShowInterstitial(Activity activity) {
        int frequency = getFrequency();
        if (frequency <= 0 || !isEnabled()) {
            return false;
        }
        showCount++;
        return showCount >= frequency;
    }

    public void putSettings(String adid, AdSettings settings) {
        this.settingsMap.put(adid, settings);
    }

    /**
     * A null or empty id means the default platform. For "qq" or "gdt" the "qq" entry is checked
     * first, the reverse of selectAdSource's order. Ids with no entry share defaultSettings.
     */
    public AdSettings getSettings(String adId) {
        if (TextUtils.isEmpty(adId)) {
            adId = defaultPlatform;
        }
        if ("qq".equals(adId) || "gdt".equals(adId)) {
            if (settingsMap.containsKey("qq")) {
                return settingsMap.get("qq");
            }
            if (settingsMap.containsKey("gdt")) {
                return settingsMap.get("gdt");
            }
        } else if (settingsMap.containsKey(adId)) {
            return settingsMap.get(adId);
        }
        return defaultSettings;
    }

    @Override
    public AdSettings getConfig() {
        return getSettings(defaultPlatform);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setDefaultPlatform(String defaultPlatform) {
        this.defaultPlatform = defaultPlatform;
    }

    public String getDefaultPlatform() {
        return this.defaultPlatform;
    }

    /**
     * Does nothing; initAds calls each channel factory's own initSdk instead.
     */
    @Deprecated
    @Override
    public void initSdk(Context context, String appId) {
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    /**
     * Any result of this load is not stored here; adsConfig changes only through setAdsConfig.
     */
    private void initStrategy(Context context) {
        AdsConfigHelper.loadLocalConfig(context, strategyKey);
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    public boolean hasAdsConfig() {
        return adsConfig != null;
    }

    /**
     * Returns the strategy of the first placement whose position equals posId; null when there is
     * no config or no match, which the create methods treat as allowed to show.
     */
    private AdStrategy findStrategy(String posId) {
        if (adsConfig != null) {
            for (AdPlacement placement : adsConfig.getAds()) {
                if (placement.getPosition().equals(posId)) {
                    return placement.getStrategy();
                }
            }
        }
        return null;
    }
}
