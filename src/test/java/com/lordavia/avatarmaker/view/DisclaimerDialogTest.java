/*
 * Tests a DisclaimerDialog shown over a bare activity: each pass builds a new dialog with a title,
 * a message and two buttons, checks that all four texts are on screen, taps one button and checks
 * that the dialog closes. Both button listeners append the `which` value they receive to one
 * shared list, so the final assertion checks which buttons were tapped and in what order.
 */
package com.lordavia.avatarmaker.view;

import android.app.Activity;
import android.view.View;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Nothing in the app opens this dialog, so it is shown here over a running activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerDialogTest {

    @Test
    public void showsItsTextReportsTheTappedButtonAndCloses() {
        Ui.finishTasks();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> tapped = new ArrayList<>();
        // Each pass builds its own dialog, because the tap in the previous pass has already closed
        // the earlier one.
        for (int button : new int[]{R.id.btn_positive, R.id.btn_negative}) {
            DisclaimerDialog dialog = new DisclaimerDialog(activity);
            dialog.setTitle("Terms");
            dialog.setMessage("Pictures stay on this phone.");
            dialog.setPositiveButton(android.R.string.ok, (d, which) -> tapped.add(which));
            dialog.setNegativeButton("Leave", (d, which) -> tapped.add(which));
            dialog.show();
            View shown = dialog.getWindow().getDecorView();
            assertTrue(Ui.shows(shown, "Terms") && Ui.shows(shown, "Pictures stay on this phone."));
            assertTrue(Ui.shows(shown, activity.getString(android.R.string.ok)) && Ui.shows(shown, "Leave"));
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        // The positive tap comes first and is expected to report 0; the negative tap comes second
        // and reports 1.
        assertEquals("[0, 1]", tapped.toString());
    }
}
