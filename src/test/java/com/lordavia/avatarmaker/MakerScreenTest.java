/*
 * Drives the maker screen of MainActivity in Robolectric as a user would, through clicks, touch
 * gestures built from MotionEvents, dialog buttons and returned activity results. It then checks
 * pixels of the sticker board's bitmap, files on disk, the recent-templates preference and the
 * intents the app starts. Each test calls open(), which launches the app and caches the maker
 * fragment's view, board and grid in fields. Helpers such as tab, row and tapItem act on those
 * fields, so open must run first, and a second open replaces them with a fresh screen. Colour
 * checks mostly go through assertNear, which tolerates small channel differences.
 */
package com.lordavia.avatarmaker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.CamaraActivity;
import com.lordavia.avatarmaker.activitys.ChooseTextFontActivity;
import com.lordavia.avatarmaker.activitys.HistoryActivity;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.activitys.PreviewActivity;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.view.PicView;
import com.lordavia.core.channel.ChannelChecker;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.lordavia.avatarmaker.AppScreensTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maker screen's jobs, driven as a user drives them, seen on the board or on disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerScreenTest {
    /**
     * Opaque dark grey that new text and brush strokes are expected to be drawn in before any
     * colour is picked.
     */
    private static final int INK = 0xFF212121;

    private MainActivity main;
    private View maker;
    private StickerView board;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // Saved faces and finished pictures live on external storage, which must be reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.finishTasks();
    }

    @Test
    public void materialTabsListTheirAssetsAndPutThemOnTheBoard() throws Exception {
        // The saved face is written before the screen opens, so the face tab lists it first, ahead
        // of the bundled faces.
        png(new File(faceDir(), "mine.png"), Color.GREEN);
        open();
        String[] templates = main.getAssets().list("template");
        // The template grid has one item per asset under template.
        assertEquals(templates.length, grid.getAdapter().getItemCount());
        tapItem(5);
        tapItem(9);
        // The template is scaled square to the board width and compared near two opposite corners,
        // where stickers do not cover it.
        Bitmap template = scaled("template/" + templates[9], board.getWidth());
        Bitmap shown = board.createBitmap();
        assertNear(template.getPixel(3, 3), shown.getPixel(3, 3));
        assertNear(template.getPixel(636, 636), shown.getPixel(636, 636));
        // Both taps are kept, oldest first, as a JSON array of asset paths.
        assertEquals("[\"template/" + templates[5] + "\",\"template/" + templates[9] + "\"]", recent());

        // Sticker 0 is the face; dragging from the board centre moves it to 220,260.
        DrawableSticker face = (DrawableSticker) board.getStickers().get(0);
        drag(board, 320, 320, 220, 260);
        // A copy of the face's placement at this moment, for comparing after its picture is
        // swapped.
        Matrix placed = new Matrix(face.getMatrix());
        tab(R.id.rb_face);
        // The face grid has the saved face plus one item per bundled face.
        assertEquals(1 + main.getAssets().list("face").length, grid.getAdapter().getItemCount());
        tapItem(0);
        // The saved face is solid green, so the moved face shows exactly green at its new centre.
        assertEquals(Color.GREEN, board.createBitmap().getPixel(220, 260));
        tapItem(2);
        // Grid position 2 is face_02, whose middle pixel, at 150,150 when scaled to 300 px, should
        // now show at the face's centre.
        assertNear(scaled("face/face_02.png", 300).getPixel(150, 150), board.createBitmap().getPixel(220, 260));
        tab(R.id.rb_expression);
        assertEquals(main.getAssets().list("emotion").length, grid.getAdapter().getItemCount());
        tapItem(1);
        assertNear(scaled("emotion/emotion_02.png", 300).getPixel(150, 150), board.createBitmap().getPixel(220, 260));
        // Face and expression items replace the one face sticker's picture, keeping it where it
        // was dragged.
        assertEquals(1, board.getStickers().size());
        assertEquals(placed, face.getMatrix());

        tab(R.id.rb_sticker);
        assertEquals(main.getAssets().list("sticker").length, grid.getAdapter().getItemCount());
        tapItem(0);
        tapItem(2);
        // Sticker items add new stickers, so two taps make three, and the later one, sticker_03,
        // is drawn on top at the board centre.
        assertEquals(3, board.getStickers().size());
        assertNear(BitmapFactory.decodeStream(main.getAssets().open("sticker/sticker_03.png")).getPixel(64, 64),
                board.createBitmap().getPixel(320, 320));
    }

    @Test
    public void recentTemplatesKeepTheTenLatestAndARepeatMovesToTheEnd() throws Exception {
        open();
        // Taps templates 0 to 10, eleven in all, then 4 again.
        for (int i = 0; i <= 10; i++) {
            tapItem(i);
        }
        tapItem(4);
        List<String> expected = new ArrayList<>();
        // Only ten are kept, so template 0 is dropped, and the repeated 4 leaves its old place and
        // moves to the end.
        for (int i : new int[]{1, 2, 3, 5, 6, 7, 8, 9, 10, 4}) {
            expected.add("template/" + main.getAssets().list("template")[i]);
        }
        assertEquals(new Gson().toJson(expected), recent());
    }

    @Test
    public void aSavedFaceThatDoesNotDecodeIsSkipped() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(faceDir(), "broken.png"))) {
            // Text bytes saved as a face file, which cannot decode as a picture.
            out.write("not a picture".getBytes());
        }
        open();
        int before = board.createBitmap().getPixel(320, 320);
        tab(R.id.rb_face);
        tapItem(0);
        // Tapping the broken face leaves the board centre as it was.
        assertEquals(before, board.createBitmap().getPixel(320, 320));
    }

    @Test
    public void categoryButtonTurnsAndItsPopupJumpsTheGridOrShowsRecentTemplates() throws Exception {
        open();
        FloatingActionButton button = (FloatingActionButton) maker.findViewById(R.id.iv_category);
        // Before any template is tapped, the recent category shows its empty message instead of
        // the grid.
        category(button, R.id.iv_often);
        assertTrue(maker.findViewById(R.id.no_often).isShown());
        assertFalse(grid.isShown());
        // Each category entry paired with the grid position it must bring into view.
        int[][] jumps = {{R.id.iv_other, 46}, {R.id.iv_woman, 33}, {R.id.iv_crop, 26}, {R.id.iv_mushroom, 16}, {R.id.iv_rabbit, 0}};
        for (int[] jump : jumps) {
            category(button, jump[0]);
            LinearLayoutManager layout = (LinearLayoutManager) grid.getLayoutManager();
            assertTrue(layout.findFirstVisibleItemPosition() <= jump[1] && jump[1] <= layout.findLastVisibleItemPosition());
        }
        assertTrue(grid.isShown());
        tapItem(2);
        tapItem(7);

        PopupWindow popup = openPopup(button);
        // Dragging the grid upward closes the popup and hides the button.
        drag(grid, 300, 300, 300, 60);
        assertFalse(popup.isShowing());
        Ui.idleFor(300);
        // A rotation back at a multiple of 90 means the button has turned back to rest.
        assertEquals(0, button.getRotation() % 90, 0.1);
        assertEquals(0, button.getScaleX(), 0.01);
        drag(grid, 300, 60, 300, 300);
        Ui.idleFor(300);
        // Dragging back down shows the button again at full scale.
        assertEquals(1, button.getScaleX(), 0.01);
        // A pull back while the button shows starts no show that would hold off the next hide.
        CoordinatorLayout.Behavior<FloatingActionButton> behavior =
                ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).getBehavior();
        CoordinatorLayout parent = (CoordinatorLayout) button.getParent();
        // Called directly on the behavior: a small pull back (dy -10) followed by a forward scroll
        // (dy 10).
        behavior.onNestedScroll(parent, button, grid, 0, -10, 0, 0);
        behavior.onNestedScroll(parent, button, grid, 0, 10, 0, 0);
        Ui.idleFor(300);
        assertEquals(0, button.getScaleX(), 0.01);

        // A fresh launch, so the recent grid is read from the stored preference.
        open();
        category((FloatingActionButton) maker.findViewById(R.id.iv_category), R.id.iv_often);
        // The two templates tapped earlier, 2 and 7.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 shows template 2, so the recent grid lists the latest tap, 7, first.
        tapItem(1);
        String[] templates = main.getAssets().list("template");
        assertNear(scaled("template/" + templates[2], board.getWidth()).getPixel(3, 3), board.createBitmap().getPixel(3, 3));
    }

    @Test
    public void textTabAddsEditsAndColoursTextStickers() throws Exception {
        open();
        tab(R.id.rb_text);
        EditText input = (EditText) maker.findViewById(R.id.edittxt);
        View add = maker.findViewById(R.id.iv_add_new);
        input.setText("One");
        add.performClick();
        // Index 0 is the face sticker, so the new text is index 1; it is placed with its bottom on
        // the board's bottom edge, within one pixel.
        TextSticker first = (TextSticker) board.getStickers().get(1);
        assertEquals(board.getHeight(), first.getMappedBound().bottom, 1);
        assertTrue(shows(first, INK));
        input.setText("One two");
        // Typing edits the selected text sticker in place.
        assertEquals("One two", first.getText());

        maker.findViewById(R.id.iv_text_color).performClick();
        int red = pickColour(0);
        // The colour button's swatch takes the picked colour, and so does the selected text.
        assertEquals(red, ((GradientDrawable) ((ImageView) maker.findViewById(R.id.iv_text_color)).getDrawable()).getColor().getDefaultColor());
        assertTrue(shows(first, red));

        // Tapping the board centre moves the selection off the text, so the next add makes a new
        // sticker.
        tap(board, 320, 320);
        input.setText("Two");
        add.performClick();
        assertEquals(3, board.getStickers().size());
        TextSticker second = (TextSticker) board.getStickers().get(2);
        assertEquals("One two", first.getText());
        assertEquals("Two", second.getText());
        // A new text takes the last picked colour.
        assertTrue(shows(second, red));
        // Moves the second text up and away, so the first is the one left at 320,580; colour 4
        // then goes to the second text only.
        drag(board, 320, 580, 320, 100);
        maker.findViewById(R.id.iv_text_color).performClick();
        pickColour(4);
        tap(board, 320, 580);
        assertEquals("One two", input.getText().toString());
        // Selecting the first text loads its text into the input and its colour, still red, into
        // the colour button.
        assertEquals(red, ((GradientDrawable) ((ImageView) maker.findViewById(R.id.iv_text_color)).getDrawable()).getColor().getDefaultColor());
        ((RecyclerView) maker.findViewById(R.id.reference_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A reference phrase replaces the input and the selected text's content.
        assertEquals(main.getString(R.string.reference_0), input.getText().toString());
        assertEquals(main.getString(R.string.reference_0), first.getText());
        assertEquals("Two", second.getText());
        add.performClick();
        // With the first text selected, add still leaves three stickers.
        assertEquals(3, board.getStickers().size());
    }

    @Test
    public void fontChooserListsEachFontInItselfMarksTheCurrentOneAndGivesItToTheText() throws Exception {
        open();
        tab(R.id.rb_text);
        EditText input = (EditText) maker.findViewById(R.id.edittxt);
        input.setText("One");
        maker.findViewById(R.id.iv_add_new).performClick();
        TextSticker text = (TextSticker) board.getStickers().get(1);
        // The chooser lists the default typeface first, then each asset font in the order the
        // assets list them.
        List<Typeface> bundled = new ArrayList<>();
        bundled.add(Typeface.DEFAULT);
        for (String name : main.getAssets().list("font")) {
            bundled.add(Typeface.createFromAsset(main.getAssets(), "font/" + name));
        }
        int current = 0;
        // Picks font 2, then font 1, so the second round must mark 2 as current.
        for (int chosen : new int[]{2, 1}) {
            maker.findViewById(R.id.iv_checkFont).performClick();
            Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
            ChooseTextFontActivity fonts = Robolectric.buildActivity(ChooseTextFontActivity.class, chooser).setup().get();
            RecyclerView list = (RecyclerView) fonts.findViewById(R.id.recyclerview);
            assertEquals(bundled.size(), list.getAdapter().getItemCount());
            for (int i = 0; i < bundled.size(); i++) {
                TextView name = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_font);
                assertEquals(width(bundled.get(i)), width(name.getTypeface()), 0.01);
                // Only the current font's name is drawn in the accent colour.
                assertEquals(main.getColor(i == current ? R.color.colorAccent : R.color.main_text_color), name.getCurrentTextColor());
            }
            list.findViewHolderForAdapterPosition(chosen).itemView.performClick();
            assertTrue(fonts.isFinishing());
            // The chooser's result is handed back by hand, since Robolectric does not deliver it
            // to the main screen.
            shadowOf(main).receiveResult(chooser, shadowOf(fonts).getResultCode(), shadowOf(fonts).getResultIntent());
            Ui.idle();
            assertEquals(width(bundled.get(chosen)), width(text.getTypeface()), 0.01);
            current = chosen;
        }
        // After tapping away, a new text takes the last chosen font, 1.
        tap(board, 320, 320);
        input.setText("Two");
        maker.findViewById(R.id.iv_add_new).performClick();
        assertEquals(width(bundled.get(1)), width(((TextSticker) board.getStickers().get(2)).getTypeface()), 0.01);
    }

    @Test
    public void textInputStopsAt142CharactersAndAnEmptyTextAddsNothing() {
        open();
        tab(R.id.rb_text);
        EditText input = (EditText) maker.findViewById(R.id.edittxt);
        // Add with an empty input leaves only the face sticker.
        maker.findViewById(R.id.iv_add_new).performClick();
        assertEquals(1, board.getStickers().size());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++) {
            // 150 letters cycling a to z.
            text.append((char) ('a' + i % 26));
        }
        input.setText(text);
        // Input past 142 characters is cut to the first 142, with a toast naming the limit.
        assertEquals(text.substring(0, 142), input.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("142"));
        // Clearing toasts makes the next check see a new one, raised by typing into the already
        // full input.
        ShadowToast.reset();
        input.append("z");
        assertEquals(142, input.length());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("142"));
    }

    @Test
    public void brushDrawsErasesUndoesRedoesAndClears() {
        open();
        tab(R.id.rb_brush);
        View undo = maker.findViewById(R.id.undo);
        View redo = maker.findViewById(R.id.redo);
        // With no strokes yet, undo and redo both start disabled.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        // Two horizontal strokes, at y 110 and y 140.
        drag(board, 150, 110, 490, 110);
        drag(board, 150, 140, 490, 140);
        assertNear(INK, board.createBitmap().getPixel(320, 110));
        assertNear(INK, board.createBitmap().getPixel(320, 140));
        assertTrue(undo.isEnabled());
        undo.performClick();
        // Undo removes only the latest stroke, at y 140, and enables redo.
        assertNotEquals(INK, board.createBitmap().getPixel(320, 140));
        assertTrue(undo.isEnabled() && redo.isEnabled());
        redo.performClick();
        assertNear(INK, board.createBitmap().getPixel(320, 140));
        // Redo brings the stroke back, and with nothing left to redo it disables itself.
        assertFalse(redo.isEnabled());

        maker.findViewById(R.id.iv_brush_color).performClick();
        // Swatch 8 is on the second row, third from the left.
        int blue = pickColour(8);
        View width = maker.findViewById(R.id.sb_brush_width);
        // Slides the width bar from near its start to near its end, widening the brush.
        drag(width, 5, width.getHeight() / 2f, width.getWidth() - 5, width.getHeight() / 2f);
        drag(board, 150, 480, 490, 480);
        // The stroke runs along y 480, so blue at y 490 shows it is now over 20 px thick.
        assertNear(blue, board.createBitmap().getPixel(320, 490));

        maker.findViewById(R.id.tv_eraser).performClick();
        assertTrue(maker.findViewById(R.id.eraser).isSelected());
        // A vertical eraser stroke through x 320 cuts both lines there and leaves the rest of
        // them.
        drag(board, 320, 90, 320, 160);
        assertNotEquals(INK, board.createBitmap().getPixel(320, 110));
        assertNear(INK, board.createBitmap().getPixel(200, 110));
        maker.findViewById(R.id.pen).performClick();
        assertFalse(maker.findViewById(R.id.eraser).isSelected());

        maker.findViewById(R.id.clear).performClick();
        Bitmap cleared = board.createBitmap();
        assertNotEquals(INK, cleared.getPixel(200, 110));
        assertNotEquals(blue, cleared.getPixel(320, 490));
        // Clear removes every stroke and empties the undo and redo history.
        assertFalse(undo.isEnabled() || redo.isEnabled());
    }

    @Test
    public void finishSavesTheComposedPictureAndOpensThePreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fake media store catches the scan that the save broadcasts.
        Gallery gallery = Gallery.install();
        open();
        tab(R.id.rb_sticker);
        tapItem(0);
        tab(R.id.rb_brush);
        drag(board, 150, 110, 490, 110);
        drag(board, 150, 140, 490, 140);
        maker.findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        // savedPicture fails unless exactly one JPEG was written.
        File saved = savedPicture();
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(board.getWidth(), picture.getWidth());
        // With no template tapped, the board shows template_00.
        assertNear(scaled("template/template_00.png", board.getWidth()).getPixel(3, 3), picture.getPixel(3, 3));
        assertNear(INK, picture.getPixel(320, 140));
        // Pixel 64,100 is 36 px below the sticker asset's middle at 64,64, so it lands 36 px below
        // the board centre, at 320,356.
        assertNear(BitmapFactory.decodeStream(main.getAssets().open("sticker/sticker_01.png")).getPixel(64, 100),
                picture.getPixel(320, 356));
        // The saved file was scanned into the media store once.
        assertEquals(1, gallery.withData(saved.getPath()).size());
        PreviewActivity preview = AppScreensTest.follow(main, PreviewActivity.class);
        assertEquals(saved.getPath(), preview.getIntent().getStringExtra("BITMAP"));
    }

    @Test
    public void aSaveThatEndsAfterTheScreenIsGoneKeepsThePicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.finishTasks();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in this list instead of running, so the save can be made to
        // finish after the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AppScreensTest.shown(controller.get(), "MakerFragment").getView().findViewById(R.id.iv_finish).performClick();
        controller.pause().stop().destroy();
        // Only now does the held save run, with the screen already gone.
        held.forEach(Runnable::run);
        Ui.finishTasks();
        assertNotNull(savedPicture());
    }

    @Test
    public void finishWithoutStoragePermissionAsksAndThenSaves() throws Exception {
        open();
        maker.findViewById(R.id.iv_finish).performClick();
        // The finish click asks for storage permission; granting it lets the save go ahead.
        Ui.grantAsked(main);
        Ui.finishTasks();
        assertNotNull(savedPicture());
        assertEquals(PreviewActivity.class.getName(), nextScreen());
    }

    @Test
    public void buttonsThatLeaveTheScreenAskForPermissionsAndOpenTheirScreens() throws Exception {
        Gallery gallery = Gallery.install();
        open();
        tab(R.id.rb_face);
        // Adding a face asks for permissions, then opens a picture pick, which the fake gallery
        // answers with a blue photo.
        maker.findViewById(R.id.iv_add_face).performClick();
        Ui.grantAsked(main);
        gallery.pick(main, AppScreensTest.photo("photo.jpg", Color.BLUE));
        Ui.idle();
        final PicView picture = (PicView) AppScreensTest.shown(main, "FaceFragment").getView().findViewById(R.id.picview);
        // The picture view keeps its add icon until the photo has loaded.
        Ui.waitUntil(() -> !picture.isShowAddIcon());
        main.onBackPressed();
        Ui.idle();
        AppScreensTest.shown(main, "MakerFragment");

        shadowOf(main).clearNextStartedActivities();
        maker.findViewById(R.id.iv_camara).performClick();
        // The camera button asks twice; no screen opens after the first grant, only after the
        // second.
        Ui.grantAsked(main);
        assertNull(nextScreen());
        Ui.grantAsked(main);
        assertEquals(CamaraActivity.class.getName(), nextScreen());
        maker.findViewById(R.id.iv_history).performClick();
        // History opens without a permission request.
        assertEquals(HistoryActivity.class.getName(), nextScreen());
    }

    @Test
    public void tutorialVideoShowsOnlyWhereTheChannelEnablesIt() {
        open();
        // Under the channel in force at the start, the video button is hidden.
        assertFalse(maker.findViewById(R.id.iv_video).isShown());
        ChannelChecker.init("google", "google");
        try {
            open();
            maker.findViewById(R.id.iv_video).performClick();
            // The video opens first in a YouTube app, through a vnd.youtube intent.
            assertEquals("vnd.youtube", shadowOf(main).getNextStartedActivity().getScheme());
            // Without a video app, a browser opens the video.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=uR_7bAJFYMY")), browser);
            maker.findViewById(R.id.iv_video).performClick();
            assertEquals("http", shadowOf(main).getNextStartedActivity().getScheme());
        } finally {
            // Sets the channel back to xiao_mi, so later tests do not run as the google channel.
            ChannelChecker.init("xiao_mi", "xiaomi");
        }
    }

    @Test
    public void deletingASavedFaceAsksFirstAndBundledFacesHaveNoDeleteMark() throws Exception {
        File mine = png(new File(faceDir(), "mine.png"), Color.GREEN);
        open();
        tab(R.id.rb_face);
        // Only the saved face, at position 0, shows a delete mark; bundled faces do not.
        assertTrue(row(0).findViewById(R.id.delete).isShown());
        assertFalse(row(1).findViewById(R.id.delete).isShown());
        row(0).findViewById(R.id.delete).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(asked.getWindow().getDecorView(), main.getString(R.string.delete)));
        assertTrue(Ui.shows(asked.getWindow().getDecorView(), main.getString(R.string.dialog_text_delete)));
        // Cancelling closes the dialog and keeps the file.
        asked.findViewById(R.id.btn_negative).performClick();
        assertFalse(asked.isShowing());
        assertTrue(mine.exists());
        row(0).findViewById(R.id.delete).performClick();
        asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.btn_positive).performClick();
        assertFalse(asked.isShowing());
        // Confirming asks for storage permission before deleting.
        Ui.grantAsked(main);
        frame();
        assertFalse(mine.exists());
        // With the saved face gone, the grid holds only the bundled faces.
        assertEquals(main.getAssets().list("face").length, grid.getAdapter().getItemCount());
        assertFalse(row(0).findViewById(R.id.delete).isShown());
    }

    /** Launches the app and finds the maker screen's views. */
    private void open() {
        // Each call launches a new MainActivity and replaces all four fields.
        main = launch();
        maker = AppScreensTest.shown(main, "MakerFragment").getView();
        board = (StickerView) maker.findViewById(R.id.stickerView);
        grid = (RecyclerView) maker.findViewById(R.id.recyclerview);
    }

    /** The class of the next screen the app started, passing over permission requests. */
    private String nextScreen() {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    private void tab(int id) {
        maker.findViewById(id).performClick();
        // One frame lets the new tab lay out its grid.
        frame();
    }

    private View row(int position) {
        // Scrolls first, then waits a frame, because a view holder exists only for a position that
        // has been laid out.
        grid.scrollToPosition(position);
        frame();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapItem(int position) {
        row(position).findViewById(R.id.pic).performClick();
        // Idling lets the click's work reach the board before the caller checks it.
        Ui.idle();
    }

    private PopupWindow openPopup(FloatingActionButton button) {
        button.performClick();
        // 300 ms lets the button's turn animation run.
        Ui.idleFor(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the popup is open, the button rests off a right angle.
        assertNotEquals(0, button.getRotation() % 90, 0.1);
        return popup;
    }

    /** Opens the category popup, taps an entry and checks that the popup closes. */
    private void category(FloatingActionButton button, int id) {
        PopupWindow popup = openPopup(button);
        popup.getContentView().findViewById(id).performClick();
        frame();
        assertFalse(popup.isShowing());
        Ui.idleFor(300);
        assertEquals(0, button.getRotation() % 90, 0.1);
    }

    /** Taps a swatch of the colour picker shown last and confirms; returns its colour. */
    private static int pickColour(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = (ViewGroup) shadowOf(dialog).getView();
        // Swatches sit six to a row, so index 8 is row 1, column 2.
        View swatch = ((ViewGroup) rows.getChildAt(index / 6)).getChildAt(index % 6);
        swatch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // The swatch's tag holds its colour.
        return (Integer) swatch.getTag();
    }

    private static void frame() {
        // About one 50 ms frame of main-looper time.
        Ui.idleFor(50);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point.
        touch(view, new float[][]{{x, y}, {x, y}});
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        float[][] points = new float[12][];
        for (int i = 0; i < points.length; i++) {
            // Twelve points evenly spaced from start to end: f runs from 0 to 1 in elevenths, so a
            // drag from x 150 to 490 steps about 31 px at a time.
            float f = i / (points.length - 1f);
            points[i] = new float[]{x0 + (x1 - x0) * f, y0 + (y1 - y0) * f};
        }
        touch(view, points);
    }

    /** A finger down at the first point, moving through the others and lifted at the last. */
    private static void touch(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart and share one down time, so they form a single gesture.
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Advances the clock by the gesture's span, 240 ms for a twelve-point drag.
        Ui.idleFor(points.length * 20);
    }

    /** Whether the board shows this colour inside the sticker. */
    private boolean shows(TextSticker sticker, int colour) {
        Bitmap shown = board.createBitmap();
        RectF bound = sticker.getMappedBound();
        // Checks every pixel inside the sticker's board bounds for an exact match with the colour.
        for (int x = (int) bound.left; x < bound.right; x++) {
            for (int y = (int) bound.top; y < bound.bottom; y++) {
                if (shown.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private String recent() {
        // The recent templates JSON, or null before any template is tapped.
        return main.getSharedPreferences("templist", Context.MODE_PRIVATE).getString("templist", null);
    }

    private Bitmap scaled(String asset, int size) throws Exception {
        // Scaled square without filtering.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(asset)), size, size, false);
    }

    /** How wide a sample is drawn in this font, which tells fonts apart. */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        // A sample string measured at text size 40; its width tells fonts apart.
        return paint.measureText("Aa Bb Cc 123");
    }

    private static File faceDir() {
        return AppFileUtils.getFaceDirectory(RuntimeEnvironment.getApplication());
    }

    private static File savedPicture() {
        // Exactly one JPEG is expected in AvatarMaker on external storage, so each test must start
        // with that folder empty.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "AvatarMaker").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        return saved[0];
    }

    private static File png(File file, int colour) throws Exception {
        // A solid 200 by 200 picture of one colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Colours alike but for blending and JPEG rounding. */
    private static void assertNear(int expected, int actual) {
        // Sums the absolute red, green and blue differences, ignoring alpha; for example #FF212121
        // against #FF262626 gives 15, below the limit of 24.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("#%08X near #%08X", actual, expected), d < 24);
    }
}
