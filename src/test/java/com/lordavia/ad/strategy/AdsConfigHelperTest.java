/*
 * Tests how AdsConfigHelper chooses between a stored remote strategy, a bundled asset and the
 * built-in sample, and how it fetches and caches a remote strategy. Each test points the
 * remote_config preferences at a local MockWebServer whose queue dispatcher fails fast, so a
 * request with nothing queued gets an error response at once instead of blocking. The helper works
 * in AsyncTasks, so each call is followed by Ui.finishTasks before AdManager's strategy is read.
 */
package com.lordavia.ad.strategy;

import android.app.Application;
import android.content.SharedPreferences;

import com.lordavia.Ui;
import com.lordavia.ad.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsConfigHelperTest {
    /**
     * One placement that hides the banner, with a 3-hour update cycle; tests derive other cycles
     * by replacing "3}".
     */
    private static final String REMOTE = "{\"ads\":[{\"position\":\"banner\",\"strategy\":{\"show\":false}}],"
            + "\"updateCycle\":{\"unit\":\"hour\",\"value\":3}}";
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits for the startup load first, so its work cannot interleave with the preference
        // setup below.
        Ui.finishTasks();
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(true);
        server.setDispatcher(dispatcher);
        server.start();
        prefs = app.getSharedPreferences("remote_config", 0);
        // commit() writes synchronously, so the helper sees the server URL and no stored strategy
        // or update time.
        prefs.edit().clear().putString("ads_config_url", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A null asset means no bundled file is given; returns the resulting update cycle in hours.
     */
    private float loadedHours(String asset) {
        AdsConfigHelper.loadLocalConfig(app, asset);
        Ui.finishTasks();
        return AdManager.getInstance().getAdsConfig().getUpdateCycle().getHours();
    }

    @Test
    public void storedJsonWinsOverTheAssetAndTheAssetOverTheSample() {
        // With nothing stored and no asset the sample gives 24 hours and 4 placements, the asset
        // gives 12, and a stored strategy beats the asset with 3.
        assertEquals(24f, loadedHours(null), 0);
        assertEquals(4, AdManager.getInstance().getAdsConfig().getAds().size());
        assertEquals(12f, loadedHours("ads_config.json"), 0);
        prefs.edit().putString("ads_strategy", REMOTE).commit();
        assertEquals(3f, loadedHours("ads_config.json"), 0);
    }

    @Test
    public void anExpiredConfigIsFetchedAndCached() throws Exception {
        // Stored two hours ago against a 3-hour cycle, the strategy is still fresh, so no request
        // is made.
        prefs.edit().putString("ads_strategy", REMOTE)
                .putLong("ads_update_time", System.currentTimeMillis() / 1000 - 2 * 3600).commit();
        loadedHours(null);
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody(REMOTE.replace("3}", "5}")));
        // Four hours ago exceeds the 3-hour cycle, so the helper fetches, applies and stores the
        // 5-hour version and resets the update time to now.
        prefs.edit().putLong("ads_update_time", System.currentTimeMillis() / 1000 - 4 * 3600).commit();
        loadedHours(null);
        // With no channel or variant, the path is the package name with dots turned into
        // underscores, plus ".json".
        assertEquals("/com_lordavia_avatarmaker.json", server.takeRequest().getPath());
        assertEquals(5f, AdManager.getInstance().getAdsConfig().getUpdateCycle().getHours(), 0);
        assertEquals(REMOTE.replace("3}", "5}"), prefs.getString("ads_strategy", null));
        assertTrue(System.currentTimeMillis() / 1000 - prefs.getLong("ads_update_time", 0) < 5);
    }

    @Test
    public void theFetchUrlFollowsChannelAndVariantAndErrorsAreIgnored() throws Exception {
        // The third fetch finds the queue empty and gets the fail-fast error, so every request
        // here fails.
        server.enqueue(new MockResponse().setResponseCode(404).setBody(REMOTE));
        server.enqueue(new MockResponse().setResponseCode(500).setBody(REMOTE));
        AdsConfigHelper.fetchRemoteConfig(app, "xiaomi", null);
        Ui.finishTasks();
        AdsConfigHelper.fetchRemoteConfig(app, "xiaomi", "b");
        Ui.finishTasks();
        AdsConfigHelper.fetchRemoteConfig(app, null, "b");
        Ui.finishTasks();
        // A channel alone becomes a folder before the package file; a variant switches to
        // package/channel/variant/config.json, with the channel part dropped when it is null.
        assertEquals("/xiaomi/com_lordavia_avatarmaker.json", server.takeRequest().getPath());
        assertEquals("/com_lordavia_avatarmaker/xiaomi/b/config.json", server.takeRequest().getPath());
        assertEquals("/com_lordavia_avatarmaker/b/config.json", server.takeRequest().getPath());
        assertFalse(prefs.contains("ads_strategy"));
        // The sample's 24-hour cycle remains, because no error response was applied.
        assertEquals(24f, AdManager.getInstance().getAdsConfig().getUpdateCycle().getHours(), 0);
    }
}
