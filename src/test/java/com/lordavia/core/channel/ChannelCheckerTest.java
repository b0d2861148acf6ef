/*
 * Tests ChannelChecker, which turns a channel string into a market name, region and free flag, and
 * which opens store or publisher pages through the store app when one is installed or through a
 * URL otherwise. Most checks use a fresh instance from parse, which avoids the shared instance.
 * The named-query test changes the shared instance through init, and tearDown puts it back to the
 * xiao_mi setup. Store tests register fake resolvers on Robolectric's package manager and read the
 * intents that the activity started, one at a time.
 */
package com.lordavia.core.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelCheckerTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity and
     * queue of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        ChannelChecker.init("xiao_mi", "xiaomi");
    }

    private static ChannelChecker parse(String channel) {
        ChannelChecker checker = new ChannelChecker();
        checker.parseChannel(channel);
        return checker;
    }

    @Test
    public void channelStringsGiveIdMarketRegionAndFreeFlag() {
        // One string can carry several tokens: huawei with intl gives a Huawei overseas market,
        // and the free suffix sets the free flag.
        ChannelChecker huawei = parse("huawei_intl_gtd_free");
        assertTrue(huawei.isHuaweiOversea());
        assertEquals("huawei", huawei.getMarket());
        assertTrue(huawei.isOversea());
        assertTrue(huawei.isFree());
        // Parsing null keeps the values from the earlier parse instead of resetting them.
        huawei.parseChannel(null);
        assertTrue(huawei.isHuaweiOversea() && huawei.isFree());
        ChannelChecker google = parse("google_intl");
        assertTrue(google.isGooglePlay());
        assertEquals("googleplay", google.getMarket());
        assertFalse(google.isFree());
        ChannelChecker oppo = parse("oppo_cn");
        assertTrue(oppo.isOppoType());
        assertTrue(oppo.isOppoMarket());
        assertFalse(oppo.isOversea());
        // The market token can come after another token, as in cn_lenovo, and m360 maps to a
        // different market name.
        assertEquals("qihoo360", parse("m360").getMarket());
        assertEquals("lenovo", parse("cn_lenovo").getMarket());
        ChannelChecker unknown = parse("web");
        // Unrecognised channels fall back to "other" and are not treated as overseas.
        assertEquals("other", unknown.getMarket());
        assertFalse(unknown.isOversea());
        assertTrue(parse("").isGooglePlay());
    }

    @Test
    public void aChannelNameDecidesTheNamedQueries() {
        // With a null second argument the shared instance reports Facebook. With "gdt_ads" it
        // reports Tencent instead, and still not QQ.
        ChannelChecker.init("samsung", null);
        assertTrue(ChannelChecker.getInstance().isFacebook());
        assertFalse(ChannelChecker.getInstance().isTencent());
        ChannelChecker.init("samsung", "gdt_ads");
        assertFalse(ChannelChecker.getInstance().isFacebook());
        assertTrue(ChannelChecker.getInstance().isTencent());
        assertFalse(ChannelChecker.getInstance().isQq());
    }

    /**
     * Makes the package manager resolve a VIEW intent for the URL to an activity in storePackage,
     * which simulates that store app being installed.
     */
    private void install(String url, String storePackage) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = storePackage;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private Intent opened() {
        // Each call removes the next started intent from the queue, so every openStore or
        // openPublisherPage call is matched by exactly one opened().
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storesOpenTheirAppOrTheWebPage() {
        // With no store app installed, xiao_mi opens its web page.
        parse("xiao_mi").openStore(activity, "com.example.app");
        assertEquals("http://app.mi.com/details?id=com.example.app", opened().getDataString());
        // Once the market URL resolves to the Xiaomi store, the intent is aimed at that package
        // and uses the market URL.
        install("market://details?id=com.example.app", "com.xiaomi.market");
        parse("xiao_mi").openStore(activity, "com.example.app");
        Intent store = opened();
        assertEquals("com.xiaomi.market", store.getPackage());
        assertEquals("market://details?id=com.example.app", store.getDataString());

        // Google always opens the Play web URL here, even with the Xiaomi market resolver
        // registered.
        parse("google").openStore(activity, "com.example.app");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", opened().getDataString());
        // Huawei uses the market URL without setting any package.
        parse("huawei").openStore(activity, "com.example.app");
        Intent fallback = opened();
        assertEquals(null, fallback.getPackage());
        assertEquals("market://details?id=com.example.app", fallback.getDataString());

        // Publisher search uses a Play web URL for Google and a market search URL for vivo.
        parse("google").openPublisherPage(activity, "Dev");
        assertEquals("http://play.google.com/store/search?q=pub:Dev", opened().getDataString());
        parse("vivo").openPublisherPage(activity, "Dev");
        assertEquals("market://search?q=pub:Dev", opened().getDataString());
    }
}
