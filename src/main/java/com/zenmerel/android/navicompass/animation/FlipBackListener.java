/*
 * Ends the first half of a flip in which the front view turns in about its left edge. When that
 * rotation ends, the front pivot goes back to its horizontal centre and the reveal of the back
 * view starts.
 */
package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

class FlipBackListener implements Animator.AnimatorListener {
    final ImageView view;
    /**
     * Measured width of the front view; width / 2 restores its centre pivot, for example 90 gives
     * 45.
     */
    final int width;
    final CompassAnimator owner;
    final ImageView backView;
    FlipBackListener(CompassAnimator owningAnimator, ImageView frontView, int frontWidth, ImageView back) {
        this.owner = owningAnimator;
        this.view = frontView;
        this.width = frontWidth;
        this.backView = back;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    /**
     * Chains the second half of the flip, which starts only after this rotation has ended. Its
     * BackPivotResetListener sends onFlipFinished, so this listener sends no callback itself.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Once we are done we should restore the pivot to its initial value
        this.view.setPivotX(this.width / 2F);

        // Animate the back image view
        this.owner.animateRevealBack(this.backView);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
