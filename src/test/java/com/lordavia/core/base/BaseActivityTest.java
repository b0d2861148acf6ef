/*
 * Tests the ad and popup timing of BaseActivity, using a bare subclass driven through its
 * lifecycle by Robolectric. Interstitial ads are detected by looking for the text "Ad" in the
 * window after a 400 ms idle. The tests also read flags on the application object (backgrounded,
 * ad displayed, plan B pending) as the activity is stopped and restarted. AdManager is a singleton
 * shared by every test here, so any test that changes its frequency relies on tearDown to set it
 * back to 10.
 */
package com.lordavia.core.base;

import android.app.Activity;
import android.content.Intent;

import com.lordavia.Ui;
import com.lordavia.ad.AdManager;
import com.lordavia.core.MvApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A minimal BaseActivity whose only addition is a counter of onPopupClosed calls, which the
     * tests compare against the expected number of returns from the background.
     */
    public static class Screen extends BaseActivity {
        int popupsClosed;

        @Override
        public void onPopupClosed() {
            popupsClosed++;
        }
    }

    private MvApplication app;

    @After
    public void tearDown() {
        // Two tests set the frequency to 0 on the shared AdManager, so it is reset to 10 here
        // before the next test runs.
        AdManager.getInstance().setFrequency(10);
    }

    @Before
    public void setUp() {
        app = (MvApplication) RuntimeEnvironment.getApplication();
        Ui.finishTasks();
    }

    /**
     * Idling for 400 ms first gives any delayed ad time to attach to the window before the decor
     * view is searched.
     */
    private boolean showsAd(Activity activity) {
        Ui.idleFor(400);
        return Ui.shows(activity.getWindow().getDecorView(), "Ad");
    }

    /**
     * The run may begin anywhere in the ad cycle, so the first loop builds activities until one
     * shows an ad, failing if ten starts pass without one. After that, the next nine starts must
     * show nothing and the tenth must show an ad. For example, if the ad first appears on start 3,
     * starts 4 to 12 show none and start 13 shows one.
     */
    @Test
    public void everyTenthStartShowsAnInterstitial() {
        int starts = 0;
        while (!showsAd(Robolectric.buildActivity(Screen.class).setup().get())) {
            assertTrue(++starts < 10);
        }
        for (int i = 1; i < 10; i++) {
            assertFalse(showsAd(Robolectric.buildActivity(Screen.class).setup().get()));
        }
        assertTrue(showsAd(Robolectric.buildActivity(Screen.class).setup().get()));
    }

    @Test
    public void comingBackFromTheBackgroundCountsAsAnAdShown() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // Creating the activity does not count as a return from the background.
        assertEquals(0, controller.get().popupsClosed);
        // Turning the screen makes a new activity without leaving the app.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The rotated activity must not count as a return either, and the app must not be marked
        // as backgrounded.
        assertEquals(0, controller.get().popupsClosed);
        assertFalse(app.isBackgrounded());
        controller.pause().stop();
        assertTrue(app.isBackgrounded());
        // Coming back from a stop calls onPopupClosed exactly once and leaves the ad-displayed
        // flag false.
        controller.restart().start();
        assertEquals(1, controller.get().popupsClosed);
        assertFalse(app.isBackgrounded());
        assertFalse(app.isAdDisplayed());
    }

    @Test
    public void stopThenStartShowsThePopupAfterADelay() {
        AdManager.getInstance().setFrequency(0);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        controller.pause().stop();
        // Stopping the activity marks a plan B popup as pending.
        assertTrue(app.isPlanBPending());
        controller.restart().start().resume();
        // After 1400 ms nothing is shown yet, but it is shown once showsAd has idled 400 ms more.
        // This places the delay somewhere after 1400 ms and no later than 1800 ms.
        Ui.idleFor(1400);
        assertFalse(Ui.shows(controller.get().getWindow().getDecorView(), "Ad"));
        assertTrue(showsAd(controller.get()));
    }

    @Test
    public void aStopBeforeTheDelayCancelsThePopup() {
        AdManager.getInstance().setFrequency(0);
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        controller.pause().stop().restart().start().resume();
        Ui.idleFor(1000);
        // The activity is stopped 1000 ms after coming back, before the popup's delay runs out. A
        // further 2000 ms, well past that delay, then shows no ad.
        controller.pause().stop();
        Ui.idleFor(2000);
        assertFalse(Ui.shows(controller.get().getWindow().getDecorView(), "Ad"));
    }

    @Test
    public void startAfterAnActivityResultResetsTheFlags() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        // The request code 7 is arbitrary. Starting an activity for a result still leaves plan B
        // pending when this activity stops.
        controller.get().startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        controller.pause().stop();
        assertTrue(app.isPlanBPending());
        // Delivering the result before the restart clears the pending and backgrounded flags, and
        // no ad appears even after 2000 ms.
        shadowOf(controller.get()).receiveResult(new Intent(Intent.ACTION_PICK), Activity.RESULT_OK, null);
        controller.restart().start();
        assertFalse(app.isPlanBPending());
        assertFalse(app.isBackgrounded());
        Ui.idleFor(2000);
        assertFalse(Ui.shows(controller.get().getWindow().getDecorView(), "Ad"));
    }
}
