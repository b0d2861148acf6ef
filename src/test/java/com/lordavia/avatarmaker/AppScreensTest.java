/*
 * End-to-end tests of the avatar app at a phone-sized xhdpi screen with native graphics. Helpers
 * launch MainActivity from the package's launch intent, assert that a fragment with a given tag is
 * visible, build the activity the app last started from its recorded intent, and write
 * solid-colour JPEG photos to external storage. The second test walks through the maker, face,
 * picker and eraser screens and back, then opens the camera, history, font chooser, preview and
 * picture-list screens, each the way the app reaches it.
 */
package com.lordavia.avatarmaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.Ui;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.view.PicView;
import com.xiaopo.flying.sticker.DrawableSticker;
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
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppScreensTest {

    @Before
    public void setUp() {
        // External storage is reported as mounted, so photo() and the app can write files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.finishTasks();
    }

    /**
     * Uses the intent Android would use to start the app, then waits for its startup tasks.
     */
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lordavia.avatarmaker");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Ui.finishTasks();
        return activity;
    }

    static Fragment shown(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A null fragment and a hidden one both fail, with the tag in the message.
        assertTrue(tag + " shows", fragment != null && fragment.isVisible());
        return fragment;
    }

    /**
     * Opens the activity that the app started last, as Android would.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // follow started activities in order; a different class fails the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        Ui.finishTasks();
        return next;
    }

    static String photo(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // A 400x300 bitmap filled with one colour is saved as a JPEG at quality 90, and the file's
        // path is returned.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void startsOnTheMakerScreenWithTemplateFaceAndGrid() throws Exception {
        MainActivity activity = launch();
        shown(activity, "MakerFragment");
        StickerView board = (StickerView) activity.findViewById(R.id.stickerView);
        assertEquals(1, board.getStickers().size());
        assertTrue(((DrawableSticker) board.getStickers().get(0)).isFace());
        Bitmap template = BitmapFactory.decodeStream(activity.getAssets().open("template/template_00.png"));
        // Pixel (1,1) of the board's bitmap must equal pixel (0,0) of template_00.png, so the
        // first template is drawn on the board.
        assertEquals(template.getPixel(0, 0), board.createBitmap().getPixel(1, 1));
        // The grid has one item per file under assets/template.
        assertEquals(activity.getAssets().list("template").length,
                ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void everyScreenOpensTheWayTheAppReachesIt() throws Exception {
        // Granted up front, so no permission screen has to be answered along the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery gallery = Gallery.install();
        MainActivity main = launch();

        main.findViewById(R.id.iv_add_face).performClick();
        gallery.pick(main, photo("photo.jpg", Color.BLUE));
        Ui.idle();
        View face = shown(main, "FaceFragment").getView();
        final PicView picView = (PicView) face.findViewById(R.id.picview);
        // The picture loads in the background, so waitUntil keeps idling until the add icon is
        // gone, for at most 2 s.
        Ui.waitUntil(() -> !picView.isShowAddIcon());

        face.findViewById(R.id.iv_finish).performClick();
        Ui.idle();
        ImageView normal = (ImageView) shown(main, "PickerFragment").getView().findViewById(R.id.iv_normal_face);
        // The option is clicked twice before CutEraserFragment shows.
        normal.performClick();
        normal.performClick();
        Ui.idle();
        shown(main, "CutEraserFragment");

        // Three back presses return from the eraser screen to MakerFragment.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        Ui.idle();
        shown(main, "MakerFragment");
        main.findViewById(R.id.iv_camara).performClick();
        FragmentActivity camera = follow(main, com.lordavia.avatarmaker.activitys.CamaraActivity.class);
        camera.findViewById(R.id.take_photo).performClick();
        // Taking a photo runs AsyncTasks, which must finish before the preview view is looked up.
        Ui.finishTasks();
        assertNotNull(camera.findViewById(R.id.image_preview));

        main.findViewById(R.id.iv_history).performClick();
        Activity history = follow(main, com.lordavia.avatarmaker.activitys.HistoryActivity.class);
        // At this point history shows 2 entries.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        main.findViewById(R.id.iv_checkFont).performClick();
        // The font screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult and the activity is built from it directly.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity fonts = Robolectric.buildActivity(com.lordavia.avatarmaker.activitys.ChooseTextFontActivity.class, chooser).setup().get();
        assertEquals(3, ((RecyclerView) fonts.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Finishing runs background tasks before PreviewActivity is started, so finishTasks must
        // come before follow().
        shown(main, "MakerFragment").getView().findViewById(R.id.iv_finish).performClick();
        Ui.finishTasks();
        Activity preview = follow(main, com.lordavia.avatarmaker.activitys.PreviewActivity.class);
        assertNotNull(((ImageView) preview.findViewById(R.id.iv_preview)).getDrawable());

        // Built without an intent, the picture list shows one page in its pager.
        Activity pictures = Robolectric.buildActivity(com.lordavia.avatarmaker.activitys.PicListActivity.class).setup().get();
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
