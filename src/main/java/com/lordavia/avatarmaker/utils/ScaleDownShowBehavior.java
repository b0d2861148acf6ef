/*
 * A floating action button behavior for CoordinatorLayout. It hides the button when content
 * scrolls with positive dy and shows it again on negative dy. visible holds the state being
 * animated to, and animating blocks a new animation while one runs. Both flags are set by
 * ShowHideAnimatorListener callbacks, so they depend on FabAnimationUtils passing that listener to
 * its animation.
 */
package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;

public class ScaleDownShowBehavior extends FloatingActionButton.Behavior {

    private boolean animating = false;
    boolean visible = true;

    /**
     * CoordinatorLayout creates behaviors declared in layout XML through this two-argument
     * constructor, so it is needed even though the arguments go unused.
     */
    public ScaleDownShowBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts only the exact vertical-only axis flag; any other value, including vertical
        // combined with horizontal, goes to the base behavior.
        if (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL) {
            return true;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        // Positive consumed or unconsumed dy hides the button. The flags stop a second hide from
        // starting during an animation or after the button is already hidden.
        if((dyConsumed > 0 || dyUnconsumed > 0) && !animating && visible){
            FabAnimationUtils.hide(child,new ShowHideAnimatorListener() {
                @Override public void onAnimationStart(View view) {
                    super.onAnimationStart(view);
                    // visible flips when the animation starts, not when it ends; a reverse scroll
                    // during the animation is still held back by animating.
                    visible = false;
                }
            });
        }else if ((dyConsumed < 0 || dyUnconsumed < 0) && !animating && !visible) {
            FabAnimationUtils.show(child,new ShowHideAnimatorListener() {
                @Override public void onAnimationStart(View view) {
                    super.onAnimationStart(view);
                    visible = true;
                }
            });
        }
    }
    /**
     * An inner, non-static class, so its callbacks write the enclosing behavior's animating flag.
     * Cancel clears the flag like end does, so a cancelled animation does not leave later scrolls
     * ignored.
     */
    class ShowHideAnimatorListener implements ViewPropertyAnimatorListener {
        @Override public void onAnimationStart(View view) {
            animating = true;
        }

        @Override public void onAnimationEnd(View view) {
            animating = false;
        }

        @Override public void onAnimationCancel(View view) {
            animating = false;
        }
    }
}
