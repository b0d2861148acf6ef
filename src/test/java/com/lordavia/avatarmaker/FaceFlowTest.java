/*
 * Drives the face cut-out screens of MainActivity under Robolectric with native graphics, tapping
 * through them as a user would. picture draws each test photo, photo writes it as a JPEG to
 * external storage, and the photo is fed in through the Gallery installed in setUp or through the
 * camera intent's output URI. Each screen is found by its fragment tag via shown. What a screen
 * shows is drawn into a bitmap and read as tone letters, so quarters and single points become
 * short strings to compare. answer replies to permission requests in the order the app raises
 * them.
 */
package com.lordavia.avatarmaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.fragment.FaceFragment;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.view.PicView;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face cut-out flow: face screen, picker, eraser and back to the maker, driven as a user does.
 * Photos are four coloured quarters round a black centre; tone letters name what a pixel shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceFlowTest {
    /**
     * Every runtime permission the face flow can ask for; start(ALL) grants them all, so no
     * request interrupts the flow.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Installed afresh in setUp; faceFromMaker and the gallery tests pick photos through it.
     */
    private Gallery gallery;

    @Before
    public void setUp() throws Exception {
        // Photos are written to external storage and saved faces are read from it, so it is marked
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders it serves for the process; each test here has new ones.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        Ui.finishTasks();
        gallery = Gallery.install();
    }

    @Test
    public void faceScreenLoadsTheGalleryPhotoMaskedAndCutsItOutThroughTheChosenMask() throws Exception {
        MainActivity main = start(ALL).get();
        // A 1000 by 800 photo is fitted to the board 720 wide, so its height becomes 800 × 720 /
        // 1000 = 576.
        PicView board = faceFromMaker(main, photo("a.jpg", 1000, 800, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW));
        assertEquals(720, board.getHandlePiece().getWidth());
        assertEquals(576, board.getHandlePiece().getHeight());
        // The quarters read red, blue, green and yellow, and the centre shows the photo's black
        // square.
        assertEquals("RBGYK", quarters(board) + tone(board, 320, 320));
        assertEquals('K', tone(board, 160, 300)); // under the oval mask's shade

        // Mask position 2 leaves (160, 300) clear, so the red quarter shows through there.
        mask(main, 2);
        assertEquals('R', tone(board, 160, 300)); // inside the rounded square
        faceView(main).findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        // Finish opens the picker, whose plain cut-out is 358 wide: black at the centre (179,
        // 179), red near the top edge, and white at the corner outside the shape.
        Bitmap cut = shownBitmap(main, R.id.iv_normal_face);
        assertEquals(358, cut.getWidth());
        assertEquals("KRW", "" + tone(cut, 179, 179) + tone(cut, 100, 2) + tone(cut, 1, 1));
    }

    @Test
    public void emptyFaceScreenShowsItsAddIconIgnoresToolsAndOffersGalleryOrCamera() throws Exception {
        MainActivity main = start(ALL).get();
        main.showFaceFragment(FaceFragment.newInstance(null));
        Ui.idle();
        PicView board = (PicView) faceView(main).findViewById(R.id.picview);
        Bitmap empty = draw(board);
        // An empty board draws white, with the add icon in its centre.
        assertEquals('W', tone(empty, 20, 20));
        assertFalse(Color.WHITE == empty.getPixel(320, 320)); // the add icon
        // Every tool button and one mask tap are tried on the empty board; none of them opens a
        // dialog or the picker.
        for (int id : new int[]{R.id.iv_finish, R.id.btn_rotate, R.id.btn_flip_horizontal, R.id.btn_flip_vertical,
                R.id.btn_scale_big, R.id.btn_scale_small}) {
            faceView(main).findViewById(id).performClick();
        }
        mask(main, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PickerFragment"));

        // Tapping the empty board offers Gallery and Camera. Replace offers them again in a new
        // dialog, and item 0 picks b.jpg.
        board.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Gallery", "Camera"}, shadowOf(offer).getItems());
        offer.dismiss();
        faceView(main).findViewById(R.id.btn_replace).performClick();
        assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        gallery.pick(main, photo("b.jpg", 900, 900, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN));
        // Waits until the add icon is gone before reading the board.
        Ui.waitUntil(() -> !board.isShowAddIcon());
        // A square 900 photo is fitted to 720 wide.
        assertEquals(720, board.getHandlePiece().getWidth());
        assertEquals("BRYGK", quarters(board) + tone(board, 320, 320));
        assertEquals('K', tone(board, 160, 300)); // the mask tapped while empty was not taken

        // Once a photo is shown, tapping the board opens no further dialog.
        offer = ShadowAlertDialog.getLatestAlertDialog();
        board.performClick();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraPhotoLoadsAfterTheActivityIsRecreatedWhileTheCameraIsOpen() throws Exception {
        ActivityController<MainActivity> controller = start(ALL);
        MainActivity main = controller.get();
        main.showFaceFragment(FaceFragment.newInstance(null));
        Ui.idle();
        faceView(main).findViewById(R.id.picview).performClick(); // the empty board offers gallery or camera
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Ui.idle();
        // The capture intent carries an output URI. A 600 by 1200 picture, cyan above magenta, is
        // written there in the camera app's place.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            picture(600, 1200, Color.CYAN, Color.CYAN, Color.MAGENTA, Color.MAGENTA).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The activity is recreated before the result arrives, and the new instance still loads
        // the photo from that URI.
        controller.recreate();
        main = controller.get();
        Ui.idle();
        shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        PicView board = (PicView) faceView(main).findViewById(R.id.picview);
        Ui.waitUntil(() -> !board.isShowAddIcon());
        // A portrait 600 by 1200 photo is fitted to 720 high, so its width is 600 × 720 / 1200 =
        // 360.
        assertEquals(360, board.getHandlePiece().getWidth());
        assertEquals(720, board.getHandlePiece().getHeight());
        assertEquals("CCMMK", quarters(board) + tone(board, 320, 320));
    }

    @Test
    public void rotateFlipAndZoomButtonsTransformThePicture() throws Exception {
        MainActivity main = start(ALL).get();
        PicView board = faceFromMaker(main, photo("a.jpg", 1000, 800, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW));
        View face = faceView(main);
        String seen = quarters(board);
        // Each button acts on the result of the one before. Rotate turns RBGY clockwise into GRYB,
        // the horizontal flip gives RGBY, and the vertical flip gives BYRG. Zooming in fills all
        // four points with the black centre, and zooming out brings BYRG back.
        for (int id : new int[]{R.id.btn_rotate, R.id.btn_flip_horizontal, R.id.btn_flip_vertical,
                R.id.btn_scale_big, R.id.btn_scale_small}) {
            face.findViewById(id).performClick();
            seen += " " + quarters(board);
        }
        assertEquals("RBGY GRYB RGBY BYRG KKKK BYRG", seen);
    }

    @Test
    public void pickerShowsBothCutOutsAndFinishSavesThePlainOneToTheMaker() throws Exception {
        MainActivity main = start(ALL).get();
        // The number of asset faces, so the list can later be checked for exactly one more.
        int faces = main.getAssets().list("face").length;
        View picker = pickerFor(main, photo("a.jpg", 1000, 800, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW), 2);
        ImageView plain = (ImageView) picker.findViewById(R.id.iv_normal_face);
        ImageView stencilled = (ImageView) picker.findViewById(R.id.iv_cut_face);
        // The first stencilled bitmap is kept to compare with the one made after the seek bar
        // moves.
        Bitmap first = shownBitmap(main, R.id.iv_cut_face);
        assertEquals("KR", "" + tone(shownBitmap(main, R.id.iv_normal_face), 179, 179) + tone(first, 100, 2));
        // The stencilled cut-out starts out selected.
        assertTrue(stencilled.isSelected());
        ((SeekBar) picker.findViewById(R.id.seek_bar)).setProgress(80);
        // Once the seek bar moves, the stencilled view holds a new bitmap with the same pixels.
        assertNotSame(first, shownBitmap(main, R.id.iv_cut_face));
        assertTrue(shownBitmap(main, R.id.iv_cut_face).sameAs(first));

        // Tapping the plain cut-out selects only that one, and finish then saves it.
        plain.performClick();
        assertTrue(plain.isSelected());
        assertFalse(stencilled.isSelected());
        picker.findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        Bitmap saved = savedFace(main);
        // The plain face keeps its red all the way up to row 0.
        assertEquals("KR", "" + tone(saved, 179, 179) + tone(saved, 100, 0));
        assertMakerShowsFace(main, faces, 'K');
    }

    @Test
    public void finishWithoutATapSavesTheStencilledOneWithItsWhiteEdge() throws Exception {
        MainActivity main = start(ALL).get();
        View picker = pickerFor(main, photo("b.jpg", 900, 900, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN), 2);
        // Finishing without a tap saves the stencilled face that is selected by default.
        picker.findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        Bitmap saved = savedFace(main);
        // White edge at row 0, blue just inside it at row 4, and black at the centre.
        assertEquals("WBK", "" + tone(saved, 100, 0) + tone(saved, 100, 4) + tone(saved, 179, 179));
        shown(main, "MakerFragment");
    }

    @Test
    public void eraserDrawsWhiteWithUndoRedoAndClearAndSavesTheResultToTheMaker() throws Exception {
        MainActivity main = start(ALL).get();
        int faces = main.getAssets().list("face").length;
        View picker = pickerFor(main, photo("a.jpg", 1000, 800, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW), 0);
        // Two taps on the plain cut-out open the eraser.
        doubleTap(picker.findViewById(R.id.iv_normal_face));
        View eraser = shown(main, "CutEraserFragment");
        StickerView drawing = (StickerView) eraser.findViewById(R.id.stickerView);
        View undo = eraser.findViewById(R.id.undo);
        View redo = eraser.findViewById(R.id.redo);
        assertEquals('W', tone(drawing, 30, 320)); // the photo's white edge, under the all but clear frame
        // Records the state after each step. A stroke along row 320 from x 200 to 440 whitens the
        // centre and enables undo. Undo brings back black and enables only redo. Redo restores the
        // white, and clear goes back to black with both buttons disabled.
        String seen = state(drawing, undo, redo);
        stroke(drawing, 200, 440);
        seen += " " + state(drawing, undo, redo);
        undo.performClick();
        seen += " " + state(drawing, undo, redo);
        redo.performClick();
        seen += " " + state(drawing, undo, redo);
        eraser.findViewById(R.id.clear).performClick();
        seen += " " + state(drawing, undo, redo);
        assertEquals("K-- WU- K-R WU- K--", seen);

        // A shorter stroke, still through the centre on row 320, is saved; row 420 stays black.
        stroke(drawing, 250, 390);
        eraser.findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        Bitmap saved = savedFace(main);
        // The saved face is 640 pixels wide.
        assertEquals(640, saved.getWidth());
        assertEquals("WK", "" + tone(saved, 320, 320) + tone(saved, 320, 420));
        assertMakerShowsFace(main, faces, 'W');
    }

    @Test
    public void backGoesFromEraserToPickerToFaceScreenToMaker() throws Exception {
        MainActivity main = start(ALL).get();
        View picker = pickerFor(main, photo("b.jpg", 900, 900, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN), 0);
        // Two taps on the stencilled cut-out open the eraser with that face.
        doubleTap(picker.findViewById(R.id.iv_cut_face));
        View eraser = shown(main, "CutEraserFragment");
        Bitmap face = draw(eraser.findViewById(R.id.stickerView));
        // The whole stencilled face, its black middle centred.
        assertEquals("BKKR", "" + tone(face, 176, 320) + tone(face, 200, 320) + tone(face, 440, 320) + tone(face, 464, 320));
        // Back removes the eraser fragment and shows the very same picker view instance.
        eraser.findViewById(R.id.back).performClick();
        Ui.idle();
        assertSame(picker, shown(main, "PickerFragment"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CutEraserFragment"));

        // Back from the picker returns to the face screen, where the mask shades (160, 300) again.
        picker.findViewById(R.id.back).performClick();
        Ui.idle();
        PicView board = (PicView) faceView(main).findViewById(R.id.picview);
        assertEquals("BRYGK", quarters(board) + tone(board, 160, 300)); // the mask shows again
        // Finish opens the picker once more. The first system back removes it, and the second back
        // leaves the face screen for the maker.
        faceView(main).findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        main.onBackPressed();
        Ui.idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PickerFragment"));
        faceView(main);
        main.onBackPressed();
        Ui.idle();
        shown(main, "MakerFragment");
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FaceFragment"));
    }

    @Test
    public void deniedPermissionsAreAskedForAndGrantingContinuesWithGalleryOrCamera() throws Exception {
        // No permissions are granted, so each choice first raises a request.
        MainActivity main = start().get();
        main.showFaceFragment(FaceFragment.newInstance(null));
        Ui.idle();
        choose(main, 0);
        // Gallery asks only for read storage, with request code 2, and granting it starts the
        // pick.
        assertEquals(Intent.ACTION_PICK, answer(main, 2, true, Manifest.permission.READ_EXTERNAL_STORAGE));

        // Camera asks for the camera with code 1, and denying it starts nothing. Asking again and
        // granting leads to a second request for both storage permissions; once those are granted,
        // the capture starts.
        choose(main, 1);
        assertNull(answer(main, 1, false, Manifest.permission.CAMERA));
        choose(main, 1);
        assertNull(answer(main, 1, true, Manifest.permission.CAMERA));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(main, 1, true,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private static ActivityController<MainActivity> start(String... granted) {
        // Grants only the permissions passed in, so start() with none leaves every permission
        // denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // Launches through the package's launcher intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lordavia.avatarmaker");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Ui.finishTasks();
        return controller;
    }

    private static View shown(MainActivity main, String tag) {
        return AppScreensTest.shown(main, tag).getView();
    }

    private static View faceView(MainActivity main) {
        return shown(main, "FaceFragment");
    }

    /**
     * From the maker's face tab, "add face" with this photo picked in the gallery.
     */
    private PicView faceFromMaker(MainActivity main, String photo) {
        // Selects the face tab, taps add face and answers the gallery with this file.
        shown(main, "MakerFragment").findViewById(R.id.rb_face).performClick();
        shown(main, "MakerFragment").findViewById(R.id.iv_add_face).performClick();
        gallery.pick(main, photo);
        Ui.idle();
        final PicView board = (PicView) faceView(main).findViewById(R.id.picview);
        Ui.waitUntil(() -> !board.isShowAddIcon());
        return board;
    }

    private View pickerFor(MainActivity main, String photo, int mask) {
        faceFromMaker(main, photo);
        // Picks a mask and then finishes, which lands on the picker.
        mask(main, mask);
        faceView(main).findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        return shown(main, "PickerFragment");
    }

    private static void mask(MainActivity main, int position) {
        RecyclerView masks = (RecyclerView) faceView(main).findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so the
        // position must be on screen.
        masks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pic).performClick();
    }

    private static void choose(MainActivity main, int item) {
        // Replace opens the Gallery or Camera dialog; item 0 is Gallery and item 1 is Camera.
        faceView(main).findViewById(R.id.btn_replace).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Ui.idle();
    }

    /**
     * Checks that the app asks for these permissions (and starts nothing else), answers as the
     * system's permission dialog does, and returns the action of what the app starts then.
     */
    private static String answer(MainActivity main, int code, boolean grant, String... permissions) {
        // The permission request must be the next started activity and the only one queued.
        ShadowActivity.IntentForResult dialog = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.intent.getAction());
        // Only the low 16 bits are compared, so any bits set above them in the request code do not
        // matter.
        assertEquals(code, dialog.requestCode & 0xffff);
        assertEquals(Arrays.asList(permissions), Arrays.asList(
                dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // PERMISSION_GRANTED is 0, so a fresh array already means granted. A denial fills the
        // array with PERMISSION_DENIED, and a grant is also recorded on the shadow so later
        // permission checks pass.
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(main).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        Ui.idle();
        // Peeks rather than takes, so a follow-up permission request stays queued for the next
        // answer call and null is returned here. Any other started activity is taken, and its
        // action is returned.
        ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        return next == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())
                ? null : shadowOf(main).getNextStartedActivityForResult().intent.getAction();
    }

    private static void doubleTap(View view) {
        // Two clicks back to back, followed by idle.
        view.performClick();
        view.performClick();
        Ui.idle();
    }

    private static void stroke(StickerView view, int fromX, int toX) {
        // A single horizontal drag along row 320 lasting 60 ms.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 320, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 320, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, 320, 0));
    }

    /**
     * The drawing's middle, then U and R when undo and redo are enabled.
     */
    private static String state(StickerView drawing, View undo, View redo) {
        // For example, K-R means a black centre, undo off and redo on.
        return tone(draw(drawing), 320, 320) + (undo.isEnabled() ? "U" : "-") + (redo.isEnabled() ? "R" : "-");
    }

    private static Bitmap shownBitmap(MainActivity main, int id) {
        return ((BitmapDrawable) ((ImageView) shown(main, "PickerFragment").findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap savedFace(MainActivity main) {
        // There must be exactly one saved file, named .jpg, and its header must decode as JPEG;
        // inJustDecodeBounds reads only its size and type.
        File[] saved = AppFileUtils.getFaceDirectory(main).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    /**
     * The maker shows again with the saved face on the board (its middle in this tone) and first in
     * the face list.
     */
    private static void assertMakerShowsFace(MainActivity main, int assetFaces, char middle) {
        View maker = shown(main, "MakerFragment");
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FaceFragment"));
        StickerView board = (StickerView) maker.findViewById(R.id.stickerView);
        // The first sticker is taken to be the new face, and the centre of its mapped bound is
        // sampled on the board's bitmap.
        RectF face = board.getStickers().get(0).getMappedBound();
        assertEquals(middle, tone(board.createBitmap(), (int) face.centerX(), (int) face.centerY()));
        RecyclerView list = (RecyclerView) maker.findViewById(R.id.recyclerview);
        // The list has one item more than the asset faces.
        assertEquals(assetFaces + 1, list.getAdapter().getItemCount());
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size, so the view must have been measured first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static char tone(View view, int x, int y) {
        return tone(draw(view), x, y);
    }

    /**
     * K black, R, G, B, Y yellow, C cyan, M magenta, W white: each channel on or off.
     */
    private static char tone(Bitmap bitmap, int x, int y) {
        // Each channel above 128 adds a bit: red 4, green 2, blue 1. Yellow has red and green,
        // which makes 6 and gives Y. Alpha is ignored.
        int c = bitmap.getPixel(x, y);
        return "KBGCRMYW".charAt((Color.red(c) > 128 ? 4 : 0) + (Color.green(c) > 128 ? 2 : 0) + (Color.blue(c) > 128 ? 1 : 0));
    }

    /**
     * Tones of the board's four quarters, inside the mask's clear middle.
     */
    private static String quarters(PicView board) {
        // Samples at 220 and 420 on each axis, 100 pixels either side of the centre at 320.
        Bitmap shown = draw(board);
        return "" + tone(shown, 220, 220) + tone(shown, 420, 220) + tone(shown, 220, 420) + tone(shown, 420, 420);
    }

    private static Bitmap picture(int width, int height, int... quarters) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Quarter i sits in column i % 2 and row i / 2, so the colours go top left, top right,
        // bottom left, bottom right.
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        // The black square is centred and twice half wide: a 1000 wide photo gets half 119, a 238
        // pixel square, and a 900 wide photo gets 107.
        int half = width * 119 / 1000;
        paint.setColor(Color.BLACK);
        canvas.drawRect(width / 2 - half, height / 2 - half, width / 2 + half, height / 2 + half, paint);
        return bitmap;
    }

    private static String photo(String name, int width, int height, int... quarters) throws Exception {
        // Written to the root of external storage; the returned path is what the gallery pick
        // hands to the app.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(width, height, quarters).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
