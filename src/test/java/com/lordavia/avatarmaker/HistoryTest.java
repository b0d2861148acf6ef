/*
 * Robolectric tests of the preview and history screens. The first test saves two avatars through
 * the maker and checks that each preview shows the board as it was drawn. It then reopens one
 * preview and checks that the history lists each saved path once, in save order. The other tests
 * open previews straight from file paths and check the history list's layout: an ad row first, a
 * footer last and picture rows between them. They also run it under a Tencent build. history()
 * builds the history screen on its own, while historyPaths() reaches it from the main screen and
 * reads what each row opens.
 */
package com.lordavia.avatarmaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.HistoryActivity;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.activitys.PreviewActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.lordavia.avatarmaker.AppScreensTest.follow;
import static com.lordavia.avatarmaker.AppScreensTest.launch;
import static com.lordavia.avatarmaker.AppScreensTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of a saved avatar and the history of viewed ones, on both ad networks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @Before
    public void setUp() {
        // Saving and reading pictures go through external storage, so it is reported as mounted
        // before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.finishTasks();
    }

    @Test
    public void previewShowsEachSavedAvatarAndTheHistoryRecordsItOnce() throws Exception {
        // With the permission granted up front, the finish button saves straight away instead of
        // asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch();
        StickerView board = (StickerView) main.findViewById(R.id.stickerView);
        List<String> saved = new ArrayList<>();
        // Templates 0 and 2 are used, so the loop saves two different avatars.
        for (int template : new int[]{0, 2}) {
            ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(template)
                    .itemView.findViewById(R.id.pic).performClick();
            Ui.idle();
            // The board is captured before finishing so it can be compared with what the preview
            // shows.
            Bitmap made = board.createBitmap();
            // File names are save times to the second.
            Thread.sleep(1000);
            AppScreensTest.shown(main, "MakerFragment").getView().findViewById(R.id.iv_finish).performClick();
            // The save must complete before the preview it starts can be followed.
            Ui.finishTasks();
            PreviewActivity preview = follow(main, PreviewActivity.class);
            Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
            assertTrue(shown.sameAs(made));
            // The preview's BITMAP extra is the saved file's path, collected in save order.
            saved.add(preview.getIntent().getStringExtra("BITMAP"));
        }
        // The second avatar's preview is opened again and recreated; the history must still hold
        // it only once.
        Robolectric.buildActivity(PreviewActivity.class, new Intent(main, PreviewActivity.class)
                .putExtra("BITMAP", saved.get(1))).setup().recreate();
        // Equal lists mean two history rows, first save above second, with no duplicate from the
        // reopened preview.
        assertEquals(saved, historyPaths(main));
    }

    @Test
    public void historyListsViewedAvatarsBetweenTheAdRowAndTheFooterAndOpensThem() throws Exception {
        String first = photo("Tom's.jpg", Color.RED), second = photo("second.jpg", Color.GREEN);
        // The first photo is viewed twice, on the first and third openings.
        for (String path : new String[]{first, second, first}) {
            Robolectric.buildActivity(PreviewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("BITMAP", path)).setup();
        }
        RecyclerView list = history();
        // Four items are the ad row, the two distinct pictures and the footer, so the repeated
        // view adds no row.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Ui.shows(list.getChildAt(0), "Ad 1"));
        // Adapter position 3 is the footer, of view type 2.
        assertEquals(2, list.getAdapter().getItemViewType(3));
        // One picture a row, across the whole row.
        assertEquals(list.getWidth(), list.getChildAt(1).findViewById(R.id.pic).getWidth());
        // The second picture row opens the first photo, so after viewing first, second, first the
        // rows read second, then first.
        list.getChildAt(2).findViewById(R.id.pic).performClick();
        assertEquals(first, shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("BITMAP"));
    }

    @Test
    public void aTencentBuildShowsItsOwnListAdInTheAdRow() throws Exception {
        Ui.buildForTencent();
        RecyclerView list = history();
        assertTrue(Ui.shows(list.getChildAt(0), "Ad 1"));
        // The ad row holds the network's own ad view as its first child.
        assertTrue(((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof NativeExpressADView);
    }

    private static RecyclerView history() {
        // HistoryActivity is built without the main screen; the idle lets the list lay out its
        // children before they are read.
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Ui.idle();
        return (RecyclerView) history.findViewById(R.id.recyclerview);
    }

    /** The pictures that the history screen lists, opened one by one as a user taps them. */
    private static List<String> historyPaths(MainActivity main) {
        main.findViewById(R.id.iv_history).performClick();
        HistoryActivity history = follow(main, HistoryActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recyclerview);
        List<String> paths = new ArrayList<>();
        // Positions 1 to count minus 2 skip the ad row at 0 and the footer at the end.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pic).performClick();
            // getNextStartedActivity removes each started intent as it reads it, so every tap is
            // read exactly once.
            paths.add(shadowOf(history).getNextStartedActivity().getStringExtra("BITMAP"));
        }
        return paths;
    }
}
