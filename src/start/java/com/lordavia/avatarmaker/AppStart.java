/*
 * Runs under Robolectric with native graphics, so drawing the decor view yields real pixels. The
 * launcher activity is found through the package manager rather than named in code. Background
 * work gets wall-clock sleeps while the paused main looper is advanced by hand. Two draws are
 * separated by looper time, and the view tree is then dumped.
 */
package com.lordavia.avatarmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: launches the launcher activity as Android does, at a phone's
 * size, saves the screen to target/start.png and prints the views that show.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The class is loaded by the name the manifest resolves to, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the launcher intent explicit, so the activity gets the same intent as
        // a real launch; setup() creates, starts, resumes and shows it.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(info.activityInfo.packageName,
                info.activityInfo.name)).setup().get();
        // Lets the thumbnails that load in the background arrive.
        for (int i = 0; i < 20; i++) {
            // Each round sleeps for real so background threads progress, then advances main-looper
            // time by 50 ms so their posted results run; 20 rounds give about 1 s of each.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first drawing starts the thumbnails' fade-in, the second shows them.
        screen.draw(new Canvas(bitmap));
        // 500 ms of looper time between the two draws lets the animation started by the first draw
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(type.getSimpleName() + " started, screen saved to target/start.png");
        print(screen, "");
    }

    /**
     * Prints one line per visible view, indented two spaces per level; a view that is not VISIBLE
     * is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of 0 or View.NO_ID (-1) print nothing; only ids that were assigned get an entry-name
        // lookup.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
