/*
 * Tests the ad classes that AdManager creates for "xiaomi": banner callbacks, delayed interstitial
 * display, native ad container handling, round-robin list filling and splash timing. Each test
 * builds an Activity with a FrameLayout root and adds one fresh container per ad. Ads are found
 * through their shown "Ad" texts, and callbacks are recorded in AdEvents. Checks follow Ui.idle()
 * or Ui.idleFor(), because results arrive through main-looper work.
 */
package com.lordavia.ad.xiaomi;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.lordavia.Ui;
import com.lordavia.ad.AdEvents;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.BaseSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XiaomiAdsTest {
    private final AdManager ads = AdManager.getInstance();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        Ui.finishTasks();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private FrameLayout container() {
        FrameLayout container = new FrameLayout(activity);
        root.addView(container);
        return container;
    }

    @Test
    public void bannerLoadsAndShowsInItselfAndReportsExposureThenClick() {
        AdEvents events = new AdEvents();
        BaseBannerAd banner = ads.createBannerAd("xiaomi", activity);
        banner.addAdListener(events);
        root.addView(banner);
        banner.refresh();
        Ui.idle();
        assertTrue(Ui.shows(banner, "Ad"));
        // After one idle the banner has reported a load with a null position, then an exposure.
        assertEquals("[loaded null, exposed]", events.toString());
        // The ad view is the banner's last child, and clicking it appends "clicked".
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertEquals("[loaded null, exposed, clicked]", events.toString());
    }

    @Test
    public void interstitialLoadsThenShowsOverTheScreen() {
        ads.createInterstitialAd("xiaomi", activity, "unit").showInLayout(null);
        Ui.idle();
        // One idle is not enough; the interstitial appears only after looper time moves on by 300
        // ms.
        assertFalse(Ui.shows(root.getRootView(), "Ad"));
        Ui.idleFor(300);
        assertTrue(Ui.shows(root.getRootView(), "Ad"));
    }

    @Test
    public void nativeAdLoadsIntoItsContainerOnce() throws Exception {
        BaseNativeAd ad = ads.createNativeAd("xiaomi", activity, "unit");
        FrameLayout container = container();
        ad.setAdContainer(container);
        // A repeated call with the same container still leaves one child; reset() removes it
        // again.
        ad.setAdContainer(container);
        Ui.idle();
        assertEquals(1, container.getChildCount());
        assertTrue(Ui.shows(container, "Ad 1"));
        ad.reset();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void listFillsEmptyContainersRoundRobin() {
        BaseNativeListAd list = ads.createNativeListAd("xiaomi", activity, "unit");
        list.loadAd(null, 2);
        FrameLayout early = container();
        // The ads have not arrived before idle(), so a position asked for this early leaves its
        // container empty.
        list.showAtPosition(early, 0);
        assertEquals(0, early.getChildCount());
        Ui.idle();
        List<String> shown = new ArrayList<>();
        // Positions 0, 1 and 2 get ads 1, 2 and 1, because empty containers are filled by cycling
        // through the loaded ads.
        for (int i = 0; i < 3; i++) {
            FrameLayout container = container();
            list.showAtPosition(container, i);
            shown.add(Ui.shows(container, "Ad 1") ? "1" : Ui.shows(container, "Ad 2") ? "2" : "-");
        }
        assertEquals("[1, 2, 1]", shown.toString());
        FrameLayout filled = container();
        filled.addView(new View(activity));
        // A container that already has a child is left as it is.
        list.showAtPosition(filled, 3);
        assertEquals(1, filled.getChildCount());
    }

    @Test
    public void splashPresentsThenDismissesThroughTheListener() {
        AdEvents events = new AdEvents();
        BaseSplashAd splash = ads.createSplashAd("xiaomi", "unit");
        splash.setListener(events);
        FrameLayout container = container();
        splash.showSplash(activity, container);
        Ui.idle();
        // isLoaded() is true after the first idle; 5000 ms of looper time later the splash is
        // gone, having reported "presented" and then "dismissed".
        assertTrue(splash.isLoaded());
        assertTrue(Ui.shows(container, "Ad"));
        Ui.idleFor(5000);
        assertFalse(Ui.shows(container, "Ad"));
        assertEquals("[presented, dismissed]", events.toString());
    }
}
