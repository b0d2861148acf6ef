package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.Placeholder;

/**
 * Stand-in for the GDT ad SDK's splash, with no network: made with its container, it shows the
 * placeholder ad there on the main thread, presents it, and dismisses it after five seconds.
 */
public class SplashAD {
    static final long SHOW_MILLIS = 5000;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId,
                    final SplashADListener listener) {
        Placeholder.MAIN.post(new Runnable() {
            @Override
            public void run() {
                final View ad = Placeholder.create(activity);
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
                // This stub never calls onADTick, unlike the SDK, which ticks down to the
                // dismissal.
                Placeholder.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onADDismissed();
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
