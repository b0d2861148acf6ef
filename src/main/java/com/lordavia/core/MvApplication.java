/*
 * Sets up ads and the distribution channel at launch and keeps the process-wide flags that
 * activities read and reset around interstitial display. onCreate registers a lifecycle tracker
 * and sets the channel from string resources. It then gives the ad manager its channel provider
 * and the platform list, so the channel is already parsed when initAds runs. The tracker counts
 * started activities: when the count drops to zero outside a configuration change it sets
 * backgrounded, and the next first start turns that into adDisplayed. BaseActivity reads and
 * clears these flags, along with activityStopped and planBPending, from its onStart and onStop.
 */
package com.lordavia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.lordavia.ad.AdChannelProvider;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.ad.strategy.AdsConfigHelper;
import com.lordavia.ad.util.AdLog;
import com.lordavia.core.channel.ChannelChecker;

public class MvApplication extends MultiDexApplication implements AdsConfigHelper.ConfigCallback {
    private ActivityTracker activityTracker;
    /**
     * Set when the app returns from the background; BaseActivity then calls onPopupClosed instead
     * of trying an interstitial, and clears it on every start.
     */
    private boolean adDisplayed = false;
    private boolean remoteConfig = true;
    private boolean skipAd = false;
    private boolean backgrounded = false;
    private boolean activityStopped = false;
    private boolean planBPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty AdListener subclass, so no ad event is acted on here.
        AdManager.getInstance().setEventListener(new AdManager.AdListener() {
        });
        activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);
        ChannelChecker.init(getString(R.string.channel), getString(R.string.channel_name));
        AdManager.getInstance().setChannelProvider(new AdChannelProvider());
        AdManager.getInstance().initAds(this, getString(R.string.ad_platforms));

    }

    @Override
    public void onTerminate() {
        if (activityTracker != null) {
            unregisterActivityLifecycleCallbacks(activityTracker);
        }
        super.onTerminate();
    }

    public boolean isAdDisplayed() {
        return adDisplayed;
    }

    public void clearAdDisplayed() {
        this.adDisplayed = false;
    }

    private void markAdDisplayed() {
        this.adDisplayed = true;
    }


    public void setRemoteConfig(boolean remote) {
        this.remoteConfig = remote;

    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Activities between onStart and onStop. When A opens B, B starts (2) before A stops (1),
         * so a normal transition never reaches 0 or marks the app as backgrounded.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the start that takes the count from 0 to 1 acts. A cold start has backgrounded
            // false and records nothing, while a return from the background sets adDisplayed once
            // before the flag is cleared.
            if (startedCount == 0) {
                if (isBackgrounded()) {
                    markAdDisplayed();
                }
                clearBackgrounded();
            }

            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // An activity that is only being recreated, as on rotation, leaves nothing behind.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                markBackgrounded();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }


    }


    public void markBackgrounded() {
        backgrounded = true;
    }

    public boolean isBackgrounded() {
        return backgrounded;
    }

    public void clearBackgrounded() {
        backgrounded = false;
    }

    public void markActivityStopped() {
        activityStopped = true;

    }

    /**
     * Moves from the activityStopped state into planBPending, which the next BaseActivity.onStart
     * turns into a delayed popup.
     */
    public void markPlanB() {
        this.activityStopped = false;
        this.planBPending = true;
    }

    public boolean isActivityStopped() {
        return activityStopped;
    }

    public boolean isPlanBPending() {
        return planBPending;
    }

    /**
     * Clears activityStopped, backgrounded, planBPending and skipAd, but leaves adDisplayed and
     * remoteConfig as they are; BaseActivity calls this on the start that follows
     * onActivityResult.
     */
    public void resetFlags() {
        AdLog.log("AdBaseApplication", "ad base application reset- skip for some activity");
        activityStopped = false;
        backgrounded = false;
        planBPending = false;
        skipAd = false;
    }

    @Override
    public void onConfigLoaded(AdsConfig config, boolean remote) {
        AdLog.log("AdBaseApplication", "onConfigurationLoaded,remote:" + remote);
        AdManager.getInstance().setAdsConfig(config);
        // Only a locally loaded config sends the broadcast; a remote one is just handed to the ad
        // manager.
        if (!remote) {
            Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }


    @Override
    public void onConfigExpired() {
        // Starts a remote fetch, passing this application, which is also the ConfigCallback.
        AdsConfigHelper.fetchRemoteConfig(this);
    }
}
