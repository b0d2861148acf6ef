/*
 * Drives the camera screens opened from the maker under Robolectric with native graphics, and
 * checks results by their pixels. openCamera grants camera and storage permissions, installs a
 * Gallery, launches the main activity and follows its camera button into CamaraActivity. Each test
 * then moves between the PhotoFragment and the CamaraPreviewFragment held in that activity's
 * container, and reads bitmaps off their image views. Photos come from Robolectric's camera
 * shadow, or from the nested PatternCamera and BusyCamera shadows when a test's Config names them.
 * Saved pictures are read back from the AvatarMaker folder on external storage and checked as JPEG
 * data.
 */
package com.lordavia.avatarmaker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.CamaraActivity;
import com.lordavia.avatarmaker.activitys.HistoryActivity;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.activitys.PicListActivity;
import com.lordavia.avatarmaker.activitys.PreviewActivity;
import com.lordavia.avatarmaker.host.HostCamera;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera flow from the maker's camera button: camera, preview with stickers, saved pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFlowTest {
    /**
     * Set by openCamera, and used afterwards to reach the maker and history screens of that same
     * main activity.
     */
    private MainActivity main;
    /**
     * Set by openCamera to the Gallery it installs; tests look up media entries in it by file
     * path.
     */
    private Gallery gallery;

    @Before
    public void setUp() {
        // External storage is marked mounted for every test, since the saved pictures and the
        // temporary photo folder live there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.finishTasks();
    }

    @Test
    public void cameraShowsTheTappedTemplateTogglesTheFilterAndTakesAPhotoWithIt() throws Exception {
        CamaraActivity camera = openCamera();
        View screen = screen(camera);
        RecyclerView templates = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // The template strip shows one item for each file in the template asset folder.
        assertEquals(camera.getAssets().list("template").length, templates.getAdapter().getItemCount());
        // The second item sits to the right of the first at the same top, so the list runs
        // horizontally.
        assertTrue(templates.getChildAt(1).getLeft() > templates.getChildAt(0).getLeft());
        assertEquals(templates.getChildAt(0).getTop(), templates.getChildAt(1).getTop());
        Bitmap first = BitmapFactory.decodeStream(camera.getAssets().open("template/template_00.png"));
        // Before any tap, the overlay shows the first template asset.
        assertTrue(overlay(camera).sameAs(first));
        // Tapping item 3 and then item 1 leaves template_01 shown, so only the last tap counts.
        templates.getChildAt(3).findViewById(R.id.pic).performClick();
        templates.getChildAt(1).findViewById(R.id.pic).performClick();
        Bitmap template = BitmapFactory.decodeStream(camera.getAssets().open("template/template_01.png"));
        assertTrue(overlay(camera).sameAs(template));

        View filter = screen.findViewById(R.id.camera_filter);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seek_bar);
        // The renderer and the GPU image are read once here, so the later checks compare against
        // these very instances.
        Object stencil = field(fragment(camera, "PhotoFragment"), "renderer");
        Object gpuImage = field(fragment(camera, "PhotoFragment"), "gpuImage");
        // The first click switches the filter off: the seek bar hides and the GPU image's filter
        // becomes an object other than the stencil renderer.
        filter.performClick();
        assertEquals(View.GONE, seekBar.getVisibility());
        assertNotEquals(stencil, field(gpuImage, "filter"));
        // The second click brings back the same renderer instance, not a new one.
        filter.performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertSame(stencil, field(gpuImage, "filter"));
        // Progress maps to brightness as a fraction of 100, so 80 gives 0.8.
        seekBar.setProgress(80);
        assertEquals(0.8f, (Float) field(stencil, "brightness"), 0.001f);

        screen.findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        Bitmap photo = photo(camera);
        // 640x480 is the 4:3 picture size the camera offers between 400 and 800 wide.
        assertEquals(480, photo.getWidth());
        assertEquals(480, photo.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(template, 480, 480, false);
        // Samples every 17th pixel from 2 on both axes. Fully opaque template pixels must appear
        // unchanged in the photo and fully clear ones must show grey. Partly clear ones are
        // skipped, since they mix both.
        for (int y = 2; y < 480; y += 17) {
            for (int x = 2; x < 480; x += 17) {
                int alpha = Color.alpha(scaled.getPixel(x, y));
                if (alpha == 255) {
                    assertEquals(scaled.getPixel(x, y), photo.getPixel(x, y));
                } else if (alpha == 0) {
                    assertColor(Color.GRAY, photo.getPixel(x, y));
                }
            }
        }
        // The temporary Pictures folder inside the public pictures directory is empty once the
        // photo shows in the preview.
        File temporary = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pictures");
        assertEquals(0, temporary.list().length);
        // Back from the preview, the camera shows the template the next photo takes.
        screen(camera).findViewById(R.id.iv_cancel).performClick();
        Ui.idle();
        assertTrue(overlay(camera).sameAs(template));
    }

    @Test
    @Config(shadows = PatternCamera.class)
    public void unfilteredPhotoKeepsTheCentredSquareTurnedAndMirroredForTheFrontCamera() throws Exception {
        CamaraActivity camera = openCamera();
        // With PatternCamera the frame's square holds red, yellow, black and blue, left to right
        // and top to bottom. The filter is clicked off so these colours reach the photo as they
        // are.
        screen(camera).findViewById(R.id.camera_filter).performClick();
        screen(camera).findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        // Back camera, turned clockwise: the sensor's top left red goes to the top right.
        assertQuadrants(photo(camera), Color.BLACK, Color.RED, Color.BLUE, Color.YELLOW);

        // Cancelling the preview puts a PhotoFragment back in the container; in this setup its
        // switch button is visible.
        fragment(camera, "CamaraPreviewFragment").getView().findViewById(R.id.iv_cancel).performClick();
        Ui.idle();
        View screen = fragment(camera, "PhotoFragment").getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_switch_camera).getVisibility());
        screen.findViewById(R.id.camera_filter).performClick();
        // The view is switched to the front camera before the second photo, which the test name
        // says is taken unfiltered as well.
        screen.findViewById(R.id.img_switch_camera).performClick();
        screen.findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        // Front camera: turned the other way and mirrored, as the preview shows it.
        assertQuadrants(photo(camera), Color.BLUE, Color.YELLOW, Color.BLACK, Color.RED);
    }

    @Test
    public void switchButtonIsHiddenWithOnlyABackCamera() throws Exception {
        // Only one camera is registered, and it faces back, so there is nothing to switch to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(View.GONE, screen(openCamera()).findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void previewAddsStickersAndTextsAndSavesTheComposedPicture() throws Exception {
        CamaraActivity camera = openCamera();
        screen(camera).findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        View preview = fragment(camera, "CamaraPreviewFragment").getView();
        Ui.idleFor(100);
        assertEquals(480, photo(camera).getWidth());
        RecyclerView stickers = (RecyclerView) preview.findViewById(R.id.recyclerview);
        // There is one sticker item for each file in the sticker asset folder; tapping items 0 and
        // 2 puts two picture stickers on the board.
        assertEquals(camera.getAssets().list("sticker").length, stickers.getAdapter().getItemCount());
        stickers.getChildAt(0).findViewById(R.id.pic).performClick();
        stickers.getChildAt(2).findViewById(R.id.pic).performClick();
        StickerView board = (StickerView) preview.findViewById(R.id.stickerView);
        assertEquals(2, board.getStickers().size());

        // The text tab shows the input together with a font list of three items.
        preview.findViewById(R.id.rb_text).performClick();
        Ui.idle();
        EditText input = (EditText) preview.findViewById(R.id.edittxt);
        RecyclerView fonts = (RecyclerView) preview.findViewById(R.id.font_list);
        assertTrue(input.isShown() && fonts.isShown());
        assertEquals(3, fonts.getAdapter().getItemCount());
        // Colour, font and text are all set before the add button is pressed. The new sticker
        // takes all three, and the input is then emptied for the next text.
        chooseColor(preview, Color.RED);
        fonts.getChildAt(2).performClick();
        input.setText("Hello");
        preview.findViewById(R.id.iv_add_new).performClick();
        TextSticker hello = (TextSticker) board.getCurrentSticker();
        assertEquals("Hello", hello.getText());
        assertEquals(Color.RED, hello.getTextColor());
        // The font item's own typeface is the very instance the sticker uses.
        Typeface serif = ((TextView) fonts.getChildAt(2).findViewById(R.id.tv_font)).getTypeface();
        assertSame(serif, hello.getTypeface());
        assertEquals("", input.getText().toString());

        // With a picture sticker selected, colour and font are for the next text only.
        int w = board.getWidth();
        int h = board.getHeight();
        // A down and an up at the board's centre make a tap that lands on a picture sticker.
        touch(board, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(board, MotionEvent.ACTION_UP, w / 2, h / 2);
        chooseColor(preview, Color.BLUE);
        fonts.getChildAt(1).performClick();
        input.setText("World");
        preview.findViewById(R.id.iv_add_new).performClick();
        // The new text is blue while the earlier text stays red.
        assertEquals(Color.BLUE, ((TextSticker) board.getCurrentSticker()).getTextColor());
        assertEquals(Color.RED, hello.getTextColor());
        // Both texts are at the bottom: the second is dragged up, then the first is tapped.
        touch(board, MotionEvent.ACTION_DOWN, w / 2, h - 10);
        touch(board, MotionEvent.ACTION_MOVE, w / 2, h / 2);
        touch(board, MotionEvent.ACTION_UP, w / 2, h / 2);
        touch(board, MotionEvent.ACTION_DOWN, w / 2, h - 10);
        touch(board, MotionEvent.ACTION_UP, w / 2, h - 10);
        // Selecting a text sticker loads its text into the input and its colour into the swatch.
        // Its font is also marked in the accent colour, so the controls follow the selected
        // sticker.
        assertSame(hello, board.getCurrentSticker());
        assertEquals("Hello", input.getText().toString());
        GradientDrawable swatch = (GradientDrawable) ((ImageView) preview.findViewById(R.id.iv_text_color)).getDrawable();
        assertEquals(Color.RED, swatch.getColor().getDefaultColor());
        Ui.idle();
        assertEquals(camera.getColor(R.color.colorAccent),
                ((TextView) fonts.getChildAt(2).findViewById(R.id.tv_font)).getCurrentTextColor());

        // Finish composes the board into a single picture as wide as the board.
        preview.findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        File saved = savedPictures()[0];
        Bitmap picture = jpeg(saved);
        assertEquals(board.getWidth(), picture.getWidth());
        // The last picture sticker is on top in the middle.
        Bitmap sticker = BitmapFactory.decodeStream(camera.getAssets().open("sticker/sticker_03.png"));
        // The sticker's pixel at (64, 64) must appear at the picture's centre, within
        // assertColor's tolerance for JPEG colour shifts.
        assertColor(sticker.getPixel(64, 64), picture.getPixel(board.getWidth() / 2, board.getHeight() / 2));
        // The saved file gets one media entry and a Saved toast, then the picture list opens and
        // the camera activity finishes.
        assertEquals(1, gallery.withData(saved.getPath()).size());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(PicListActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void finishWithoutStickersAsksForStorageAndSavesThePhotoItself() throws Exception {
        CamaraActivity camera = openCamera();
        screen(camera).findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        // Storage writing is denied just before finish, so the first attempt saves nothing until
        // the permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment(camera, "CamaraPreviewFragment").getView().findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        assertEquals(0, savedPictures().length);
        // Ui.grantAsked answers the pending request, and saving goes on without another tap.
        Ui.grantAsked(camera);
        Ui.finishTasks();
        Bitmap picture = jpeg(savedPictures()[0]);
        assertEquals(480, picture.getWidth());
        assertEquals(480, picture.getHeight());
        // Without stickers, the saved picture is the 480 by 480 photo itself, and its centre pixel
        // matches the preview.
        assertColor(photo(camera).getPixel(240, 240), picture.getPixel(240, 240));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void picListDeletesTheShownPictureWithItsMediaAndHistoryEntries() throws Exception {
        CamaraActivity camera = openCamera();
        // A picture is first made from the maker and its preview followed, so two saved pictures
        // exist once the camera photo is saved.
        shown(main).findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        AppScreensTest.follow(main, PreviewActivity.class);
        File made = savedPictures()[0];
        // File names are save times to the second.
        Thread.sleep(1000);
        screen(camera).findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        fragment(camera, "CamaraPreviewFragment").getView().findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        // Finishing the camera photo opens the picture list with both pictures. Index 1 is the
        // newer camera picture, because names sort by save time.
        PicListActivity pictures = AppScreensTest.follow(camera, PicListActivity.class);
        File taken = savedPictures()[1];
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, gallery.withData(taken.getPath()).size());
        assertEquals(1, gallery.withData(made.getPath()).size());
        assertEquals(3, historyRows());

        // Delete removes the shown page's file and its media entry; here the newest picture is the
        // one shown first.
        pictures.findViewById(R.id.btn_delete).performClick();
        Ui.idle();
        assertFalse(taken.exists());
        assertTrue(gallery.withData(taken.getPath()).isEmpty());
        assertEquals(1, pager.getAdapter().getCount());
        pictures.findViewById(R.id.btn_delete).performClick();
        Ui.idle();
        assertFalse(made.exists());
        assertTrue(gallery.withData(made.getPath()).isEmpty());
        // Together, the two deletions take the history from 3 rows down to 2.
        assertEquals(2, historyRows());
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraWorksOnceItOpensAfterBeingBusyAndAfterPhotosThatCouldNotBeStored() throws Exception {
        // Permissions and the gallery are set up by hand here, because the activity is built
        // directly rather than reached through the maker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.install();
        // busy is true only while setup runs, so that first open throws. Pause and resume then run
        // with busy false, and the last photo shows the camera works after that.
        BusyCamera.busy = true;
        ActivityController<CamaraActivity> controller = Robolectric.buildActivity(CamaraActivity.class).setup();
        BusyCamera.busy = false;
        controller.pause().resume();
        CamaraActivity camera = controller.get();
        // Where the photo's folder belongs stands first a link to nowhere, so no folder can be
        // made, then a plain file, so no photo can be written into it.
        Path folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pictures").toPath();
        Files.createSymbolicLink(folder, folder.resolveSibling("gone"));
        // In the first pass the dangling link stops the folder from being made. In the second pass
        // a plain file stops the photo from being written. After each pass the PhotoFragment must
        // still be shown, and the obstacle is removed before the next pass.
        for (int i = 0; i < 2; i++) {
            screen(camera).findViewById(R.id.take_photo).performClick();
            Ui.finishTasks();
            fragment(camera, "PhotoFragment");
            Files.delete(folder);
            if (i == 0) {
                Files.createFile(folder);
            }
        }
        // With the path free, the third photo reaches the preview at the usual 480 width.
        screen(camera).findViewById(R.id.take_photo).performClick();
        Ui.finishTasks();
        assertEquals(480, photo(camera).getWidth());
    }

    /**
     * A camera that cannot be opened while busy, as when another app holds it.
     */
    @Implements(Camera.class)
    public static class BusyCamera extends HostCamera {
        /**
         * Static so the test can switch it on and off around setup; it is read on each open call.
         */
        static boolean busy;

        /**
         * Throws while busy; otherwise it hands over to Robolectric's ShadowCamera.open for that
         * id.
         */
        @Implementation
        protected static Camera open(int id) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }
    }

    /**
     * A camera whose pictures show the centred square's quadrants in red, yellow (top) and black,
     * blue (bottom), with green outside the square.
     */
    @Implements(Camera.class)
    public static class PatternCamera extends HostCamera {
        /**
         * The real Camera object, which is passed to the JPEG callback as the camera argument.
         */
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   final Camera.PictureCallback jpeg) {
            // Builds a frame at the picture size. For 640 by 480, h is 480 and left is 80, so each
            // quadrant is 240 square: red at x 80, yellow at x 320, black and blue below them. The
            // 80 pixel strips on either side stay green.
            Camera.Size size = getParameters().getPictureSize();
            int h = size.height;
            int left = (size.width - h) / 2;
            Bitmap frame = Bitmap.createBitmap(size.width, h, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GREEN);
            Canvas canvas = new Canvas(frame);
            int[] colors = {Color.RED, Color.YELLOW, Color.BLACK, Color.BLUE};
            for (int i = 0; i < 4; i++) {
                Paint paint = new Paint();
                paint.setColor(colors[i]);
                int x = left + i % 2 * h / 2;
                int y = i / 2 * h / 2;
                canvas.drawRect(x, y, x + h / 2, y + h / 2, paint);
            }
            // Quality 100 keeps JPEG colour shifts small for the colour checks.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            final byte[] data = out.toByteArray();
            // The callback is posted to the main looper, so it runs after takePicture has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, real));
        }
    }

    private CamaraActivity openCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each call replaces the gallery field with a newly installed Gallery.
        gallery = Gallery.install();
        main = AppScreensTest.launch();
        shown(main).findViewById(R.id.iv_camara).performClick();
        return AppScreensTest.follow(main, CamaraActivity.class);
    }

    /**
     * The view of the maker fragment shown in the main activity.
     */
    private static View shown(MainActivity main) {
        return AppScreensTest.shown(main, "MakerFragment").getView();
    }

    /**
     * Returns whatever fragment the container holds now; unlike fragment, it does not check the
     * class.
     */
    private static View screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * The fragment shown in the camera activity, checked by its class name.
     */
    private static Fragment fragment(FragmentActivity activity, String name) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Comparing simple names makes the test fail at once if the flow lands on a different
        // screen.
        assertEquals(name, fragment.getClass().getSimpleName());
        return fragment;
    }

    private static Bitmap overlay(FragmentActivity camera) {
        // The template overlay exists only on the photo screen, so this first asserts that
        // PhotoFragment is shown.
        ImageView over = (ImageView) fragment(camera, "PhotoFragment").getView().findViewById(R.id.template);
        return ((BitmapDrawable) over.getDrawable()).getBitmap();
    }

    private static Bitmap photo(FragmentActivity camera) {
        // Read from whichever container fragment holds the image_preview view, which is the
        // CamaraPreviewFragment after a photo.
        ImageView preview = (ImageView) screen(camera).findViewById(R.id.image_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /**
     * Pixels near the centre of each quadrant of a square picture, top left to bottom right.
     */
    private static void assertQuadrants(Bitmap photo, int... colors) {
        // For a 480 photo the points sit 40 pixels off centre each way: (200, 200), (280, 200),
        // (200, 280) and (280, 280).
        int s = photo.getWidth();
        int[][] points = {{s / 2 - 40, s / 2 - 40}, {s / 2 + 40, s / 2 - 40}, {s / 2 - 40, s / 2 + 40}, {s / 2 + 40, s / 2 + 40}};
        for (int i = 0; i < 4; i++) {
            assertColor(colors[i], photo.getPixel(points[i][0], points[i][1]));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Compares the four 8-bit channels, alpha included, and lets each one differ by up to 16.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 16);
        }
    }

    private static void chooseColor(View preview, int color) {
        preview.findViewById(R.id.iv_text_color).performClick();
        // Swatches are found by a tag equal to the colour int, and the positive button confirms
        // the choice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(color).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down, move and up events all carry the current time, and Ui.idleFor(400) after each one
        // spaces the gestures apart.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Ui.idleFor(400);
    }

    /**
     * The saved pictures, oldest first.
     */
    private static File[] savedPictures() {
        // A missing folder lists as null and becomes an empty array. Sorting by path puts the
        // oldest name first, because names are save times.
        File[] files = new File(Environment.getExternalStorageDirectory(), "AvatarMaker").listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static Bitmap jpeg(File file) throws Exception {
        // The first two bytes must be the JPEG start marker 0xFFD8, so a file that holds other
        // data fails here.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Rows of the history screen: the ad row, the saved pictures and the footer.
     */
    private int historyRows() {
        // Opens the history screen from the maker on every call, so the count reflects the files
        // at that moment.
        shown(main).findViewById(R.id.iv_history).performClick();
        HistoryActivity history = AppScreensTest.follow(main, HistoryActivity.class);
        return ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /**
     * A private field: the renderer has no GL here, so its filter state is read where it is kept.
     */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own runtime class, not
        // inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
