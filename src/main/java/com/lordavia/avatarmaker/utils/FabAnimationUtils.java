package com.lordavia.avatarmaker.utils;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * Scales and fades a floating action button out or back in. The button stays VISIBLE, so its
 * CoordinatorLayout behavior keeps receiving scroll events while it is hidden.
 */
public class FabAnimationUtils {
    private static final long DURATION = 200;
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public static void hide(FloatingActionButton button, ViewPropertyAnimatorListener listener) {
        // Alpha and scale reach 0 but visibility never changes; the listener is where a caller
        // reacts to the end.
        ViewCompat.animate(button).scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION)
                .setInterpolator(INTERPOLATOR).setListener(listener).start();
    }

    public static void show(FloatingActionButton button, ViewPropertyAnimatorListener listener) {
        // Restores full size and opacity from wherever a running hide left them.
        ViewCompat.animate(button).scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION)
                .setInterpolator(INTERPOLATOR).setListener(listener).start();
    }
}
