package com.zenmerel.android.navicompass.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Runs slide animations and ignores new requests while one is running.
 */

public final class SlideAnimator {
    /**
     * False while any slide runs. Calls made during that time are dropped, not queued, and the
     * listeners clear and set this flag.
     */
    boolean enabled = true;
    /**
     * Starts left-out-of-screen animation of the target view.
     * @param view View
     */
    public void slideOutLeft(final View view) {
        if (!this.enabled) {
            return;
        }
        // Moves by the view's full width. A view with width 0 that has not been laid out yet would
        // not move at all.
        TranslateAnimation animation = new TranslateAnimation(0, -view.getWidth(), 0, 0);
        animation.setDuration(200);
        // Keeps the end offset after the animation, so an off-screen view stays drawn off screen.
        animation.setFillAfter(true);
        animation.setAnimationListener(new SlideOutLeftListener(this, view));
        view.startAnimation(animation);
    }

    /**
     * Starts left-to-screen animation of the target view.
     * @param view View
     */
    public void slideInFromLeft(final View view) {
        if (!this.enabled) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(-view.getWidth(), 0, 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SlideInFromLeftListener(this, view));
        view.startAnimation(animation);
    }

    /**
     * Starts up-out-of-screen animation of the target view.
     * @param view View
     */
    public void slideOutUp(final View view) {
        if (!this.enabled) {
            return;
        }
        // Forces visibility so the slide can be seen even if the view was hidden.
        // SlideOutUpListener hides it again at the end.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SlideOutUpListener(this, view));
        view.startAnimation(animation);
    }

    /**
     * Starts down-to-screen animation of the target view.
     * @param view View
     */
    public void slideInFromTop(final View view) {
        if (!this.enabled) {
            return;
        }
        // Starts one full height above the final place. Example: height 120 starts at y = -120 and
        // ends at 0.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SlideInFromTopListener(this, view));
        view.startAnimation(animation);
    }
}
