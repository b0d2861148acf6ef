package com.lordavia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdSettings;
import com.lordavia.core.channel.ChannelChecker;

import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under test: lets its AsyncTasks finish and its posted work run, and finds what
 * it shows.
 */
public class Ui {
    /**
     * This counts tasks handed to COUNTING that have not yet finished. It is static, so it spans
     * every test in the run.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Runs the app's tasks on AsyncTask's pool, counting those not yet done.
     */
    private static final Executor COUNTING = new Executor() {
        @Override
        public void execute(final Runnable task) {
            PENDING.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // The count drops in finally, so a task that throws still ends the wait.
                        PENDING.decrementAndGet();
                    }
                }
            });
        }
    };

    /**
     * Waits for the config that the app loads as it starts, then for every task started since
     * the first call: call it before the test starts anything.
     */
    public static void finishTasks() {
        // Only tasks started after the executor is installed pass through the counter.
        ShadowPausedAsyncTask.overrideExecutor(COUNTING);
        do {
            // The wait ends once the config-load broadcast has been sent and no counted task is
            // running. There is no time limit, so without that broadcast it never returns.
            while (PENDING.get() > 0 || !started()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                idle();
            }
            // Running posted results can start new tasks, so the outer loop repeats until a final
            // idle leaves none pending.
            idle();
        } while (PENDING.get() > 0);
    }

    private static boolean started() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.lordavia.ad.action.configuration.load".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main thread, and lets background loads (pictures) arrive, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 200 rounds of 10 ms real and 10 ms main-thread time, about 2 s, as the message
        // below says.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still waiting after 2 s");
        }
    }

    /**
     * Grants the permissions that the activity asked for last and answers its request as the
     * system's permission screen does.
     */
    public static void grantAsked(Activity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]);
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(asked),
                Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Makes the running app a Tencent channel build, with the ad positions that such a build
     * gives its ad library.
     */
    public static void buildForTencent() {
        // The extras below map the app's position names to the network's position ids.
        ChannelChecker.init("qq", "qq");
        AdSettings qq = new AdSettings();
        qq.setAppId("qq_app");
        qq.putExtra("item_list", "list_position");
        qq.putExtra("exit_menu", "exit_position");
        AdManager.getInstance().putSettings("qq", qq);
        AdManager.getInstance().initAds(RuntimeEnvironment.getApplication(), "qq,xiaomi");
    }

    /**
     * Whether a shown TextView under root has this text.
     */
    public static boolean shows(View root, String text) {
        // The whole text must match, not a part of it. isShown also requires every ancestor to be
        // visible.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
