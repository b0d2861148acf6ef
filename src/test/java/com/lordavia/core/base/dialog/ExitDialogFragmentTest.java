/*
 * Tests the exit sheet that MainActivity shows when back is pressed, which is a DialogFragment
 * found under the tag "exit". Before the user has rated, the sheet offers Rate (which opens the
 * store page and closes the sheet) or cancel (which finishes the activity). After rating, a newly
 * built activity shows a sheet with exit and cancel buttons, no rate prompt, and an ad in its ad
 * container. The rated state outlives the activity, since the second half of a test calls setUp
 * again and sees the changed sheet.
 */
package com.lordavia.core.base.dialog;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.core.R;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {
    private MainActivity main;

    /**
     * Pending background tasks are drained both before and after the activity is built, so work
     * started during its setup finishes before any test taps anything.
     */
    @Before
    public void setUp() {
        Ui.finishTasks();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.finishTasks();
    }

    private View openSheet() {
        // Back press adds the fragment, and idling lets that transaction run so the fragment and
        // its view exist.
        main.onBackPressed();
        Ui.idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("exit")).getView();
    }

    private Button button(View sheet, int id) {
        return (Button) sheet.findViewById(id);
    }

    private boolean sheetShown() {
        return main.getSupportFragmentManager().findFragmentByTag("exit") != null;
    }

    @Test
    public void beforeRatingTheSheetRatesOrExits() {
        View sheet = openSheet();
        assertEquals("Rate", button(sheet, R.id.btn_sure).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        button(sheet, R.id.btn_cancel).performClick();
        Ui.idle();
        // Before rating, cancel closes the whole activity instead of just the sheet.
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingOpensTheStoreOnceAndThenTheSheetOffersExitWithAnAd() {
        button(openSheet(), R.id.btn_sure).performClick();
        Ui.idle();
        assertFalse(sheetShown());
        assertFalse(main.isFinishing());
        // This is the web page URL that ChannelCheckerTest expects for the xiao_mi channel when no
        // store app is installed.
        assertEquals("http://app.mi.com/details?id=com.lordavia.avatarmaker",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Builds a new MainActivity; the sheet it shows differs only because the earlier rate tap
        // is remembered.
        setUp();
        View sheet = openSheet();
        assertEquals(main.getString(R.string.sure_exit_app), button(sheet, R.id.btn_sure).getText().toString());
        assertEquals(main.getString(android.R.string.cancel), button(sheet, R.id.btn_cancel).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertTrue(Ui.shows(sheet.findViewById(R.id.ad_container), "Ad 1"));
        button(sheet, R.id.btn_cancel).performClick();
        Ui.idle();
        assertFalse(sheetShown());
        // Cancel on the rated sheet closes it without starting any activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        button(openSheet(), R.id.btn_sure).performClick();
        // Exit finishes the activity straight away, without an idle step.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTencentBuildShowsItsOwnNativeAdOnTheSheet() {
        // The rate tap is needed first, because only the rated sheet shows the ad.
        Ui.buildForTencent();
        button(openSheet(), R.id.btn_sure).performClick();
        Ui.idle();
        ViewGroup ad = (ViewGroup) openSheet().findViewById(R.id.ad_container);
        assertTrue(Ui.shows(ad, "Ad 1"));
        // The ad container's first child must be the Tencent native express view, not only a view
        // that shows the text.
        assertTrue(ad.getChildAt(0) instanceof NativeExpressADView);
    }
}
