/*
 * Tests the "qq" ad classes by the views they add, found through their texts "Ad", "Ad 1" or "Ad
 * 2", and by the callbacks recorded in an AdEvents list. Each test builds an Activity whose
 * content is one FrameLayout root, and container() adds a fresh child under it for each ad. Most
 * loads complete only when the main looper runs, so checks follow Ui.idle() or Ui.idleFor().
 */
package com.lordavia.ad.qq;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordavia.Ui;
import com.lordavia.ad.AdEvents;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseNativeListAd;
import com.lordavia.ad.base.BaseSplashAd;
import com.lordavia.ad.base.NativeCallbacks;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GdtAdsTest {
    private final AdEvents events = new AdEvents();
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // Runs before the activity exists, so startup tasks are finished and cannot run during the
        // test.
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

    /**
     * Reads the first child of the container's first child and converts its layout width from px
     * to dp; for example, 600 px at density 2 rounds to 300.
     */
    private int adWidthDp(ViewGroup container) {
        View ad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        return Math.round(ad.getLayoutParams().width / activity.getResources().getDisplayMetrics().density);
    }

    @Test
    public void bannerLoadsIntoItselfAndReportsTheLoad() {
        GdtBannerAd banner = new GdtBannerAd(activity);
        banner.addAdListener(events);
        root.addView(banner);
        banner.refresh();
        // The refresh's results arrive through main-looper work, which idle() runs before the
        // checks.
        Ui.idle();
        assertTrue(Ui.shows(banner, "Ad"));
        assertEquals("[loaded main_banner]", events.toString());
        // Screens refresh their banner again as they stop and resume.
        banner.refresh();
        Ui.idle();
        // A second refresh replaces the old ad view rather than adding another, and reports a
        // second load.
        assertEquals(1, banner.getChildCount());
        assertEquals("[loaded main_banner, loaded main_banner]", events.toString());

        // With an application context instead of an Activity, the refresh reports "failed" at
        // once, without any idle.
        GdtBannerAd withoutActivity = new GdtBannerAd(activity.getApplicationContext());
        withoutActivity.addAdListener(events);
        withoutActivity.refresh();
        assertEquals("[loaded main_banner, loaded main_banner, failed]", events.toString());
    }

    @Test
    public void nativeAdSizeFollowsTheLayoutType() throws Exception {
        GdtNativeAd middle = new GdtNativeAd(activity, "app");
        // Layout type 3 gives a 300 dp wide ad, while type 1 gives a 340 dp tall one.
        middle.setLayoutType(3);
        FrameLayout first = container();
        middle.setAdContainer(first);
        GdtNativeAd big = new GdtNativeAd(activity, "app");
        big.setLayoutType(1);
        FrameLayout second = container();
        // Setting the container starts each load, and one idle below completes both.
        big.setAdContainer(second);
        Ui.idle();
        assertTrue(Ui.shows(first, "Ad 1"));
        assertEquals(300, adWidthDp(first));
        assertEquals(340, Math.round(((ViewGroup) second.getChildAt(0)).getChildAt(0).getLayoutParams().height
                / activity.getResources().getDisplayMetrics().density));
    }

    @Test
    public void listShowsOneAdPerPageOfPositionsAndNoneWhereClosed() {
        GdtNativeListAd list = new GdtNativeListAd(activity, "app");
        list.setListener(new NativeCallbacks.NativeCountListener() {
            public void onCountChanged(int newCount) {
                events.add("count " + newCount);
            }
        });
        // Asks for 2 ads; after idle the count listener reports -1 rather than the number loaded.
        list.loadAd(null, 2);
        Ui.idle();
        assertEquals("[count -1]", events.toString());
        FrameLayout top = container(), second = container(), beyond = container(), again = container();
        // Each page of positions takes one ad in load order: 9 gets ad 1 and 15 gets ad 2, while
        // 20 lies past the two loaded ads and stays empty.
        list.showAtPosition(top, 9);
        list.showAtPosition(second, 15);
        list.showAtPosition(beyond, 20);
        assertTrue(Ui.shows(top, "Ad 1"));
        assertTrue(Ui.shows(second, "Ad 2"));
        assertEquals(0, beyond.getChildCount());

        // Closing an ad removes its view, and its position stays empty when it is asked for again.
        list.onADClosed((NativeExpressADView) top.getChildAt(0));
        assertEquals(0, top.getChildCount());
        list.showAtPosition(again, 9);
        assertEquals(0, again.getChildCount());

        // After reset() no ad is served until loadAd runs again.
        list.reset();
        FrameLayout afterReset = container();
        list.showAtPosition(afterReset, 15);
        assertEquals(0, afterReset.getChildCount());
    }

    @Test
    public void middleAdLoadsOneMiddleSizedAd() {
        // The default native ad for "qq" loads a single middle-sized ad even though 3 are asked
        // for, so position 10 stays empty.
        BaseNativeListAd middle = AdManager.getInstance().createDefaultNativeAd("qq", activity, "unit");
        middle.loadAd(null, 3);
        Ui.idle();
        FrameLayout first = container(), second = container();
        middle.showAtPosition(first, 0);
        middle.showAtPosition(second, 10);
        assertEquals(300, adWidthDp(first));
        assertEquals(0, second.getChildCount());
    }

    @Test
    public void splashPresentsThenDismissesThroughTheListener() {
        BaseSplashAd splash = AdManager.getInstance().createSplashAd("gdt", "unit");
        splash.setListener(events);
        FrameLayout container = container();
        // Presents after one idle, then dismisses itself once 5000 ms of looper time have passed.
        splash.showSplash(activity, container);
        Ui.idle();
        assertTrue(Ui.shows(container, "Ad"));
        assertEquals("[presented]", events.toString());
        Ui.idleFor(5000);
        assertFalse(Ui.shows(container, "Ad"));
        assertEquals("[presented, dismissed]", events.toString());
    }

    @Test
    public void interstitialIsShownWhenReceived() {
        // Nothing shows until idle(), because the interstitial appears from posted work rather
        // than during showInLayout.
        AdManager.getInstance().createInterstitialAd("qq", activity, "unit").showInLayout(null);
        assertFalse(Ui.shows(root.getRootView(), "Ad"));
        Ui.idle();
        assertTrue(Ui.shows(root.getRootView(), "Ad"));
    }
}
