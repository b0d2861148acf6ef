/*
 * On each start, decides whether to try an interstitial, report a closed popup or schedule a
 * delayed ad, using flags kept on MvApplication. onStart sets activityStopped. It tries an
 * interstitial unless this start follows onActivityResult or a return from the background. If
 * planBPending was set, it posts a PopupRunnable 1500 ms later. onStop, when it finds
 * activityStopped set, moves the application into planBPending and cancels any queued popup. All
 * of this is skipped when the application is not an MvApplication.
 */
package com.lordavia.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.core.MvApplication;
import com.lordavia.core.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 一个抽象的Activity，封装了针对全屏Ad、打分的相关处理。
 */
public abstract class BaseActivity extends AppCompatActivity {


    private Handler handler = new Handler(Looper.getMainLooper());
    private PopupRunnable popupTask;
    /**
     * Set by onActivityResult, which runs before onStart on return, and cleared at the end of
     * onStart, so it marks only the one start that delivers a result.
     */
    private boolean returnedFromResult = false;

    @Override
    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof MvApplication) {
            MvApplication application = (MvApplication) getApplication();
            if (application.isActivityStopped()) {
                logDebug("planB last topMostActivityStopped try to reset delay runnable");
                application.markPlanB();
                if (popupTask != null) {
                    handler.removeCallbacks(popupTask);
                    popupTask = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!(getApplication() instanceof MvApplication)) {
            return;
        }
        MvApplication application = (MvApplication) getApplication();
        application.markActivityStopped();
        // Read before the branches below, so the delayed popup depends on the state the previous
        // onStop left.
        boolean isPlanbPending = application.isPlanBPending();
        if (!returnedFromResult) {
            if (!application.isAdDisplayed()) {
                AdManager.getInstance().tryShowInterstitial(this, getAdContainer());
            }
        }
        if (application.isAdDisplayed()) {
            onPopupClosed();
        }
        application.clearAdDisplayed();
        if (returnedFromResult) {
            application.resetFlags();
        } else if (isPlanbPending) {
            logDebug("planB try to delay popup rate or ad ");
            // Removing the old task first keeps at most one popup queued per activity.
            if (popupTask != null) {
                handler.removeCallbacks(popupTask);
            }
            popupTask = new PopupRunnable();
            handler.postDelayed(popupTask, 1500);
        }
        returnedFromResult = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromResult = true;
    }

    private void logDebug(String message) {
    }

    /**
     * Empty hook for subclasses; onStart calls it when the app has just come back from the
     * background.
     */
    public void onPopupClosed() {
    }

    private final class PopupRunnable implements Runnable {
        @Override
        public void run() {
            if (getApplication() == null || !(getApplication() instanceof MvApplication)) {
                return;
            }
            tryShowPopup();
        }
    }

    private void tryShowPopup() {
        final MvApplication application = (MvApplication) getApplication();
        // The ad shows only while activityStopped is still set; resetFlags clears it, which stops
        // the ad.
        if (!application.isActivityStopped()) {
            logDebug("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showAd();
    }

    protected void showAd() {
        // Passed as a weak reference, so the activity can still be collected if the reference
        // outlives it.
        AppUtils.showAd(new WeakReference<Context>(this));
    }

    /**
     * Null here; subclasses that have an ad area override it to give tryShowInterstitial a
     * container.
     */
    protected RelativeLayout getAdContainer() {
        return null;
    }

}
