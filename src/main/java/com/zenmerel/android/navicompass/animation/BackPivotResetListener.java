/*
 * Restores the back needle once its reveal rotation has run. At the end of the animation, the
 * pivot, which was moved to the right edge for the flip, goes back to the view's horizontal
 * centre. The owning animator's callback is then told that the flip finished.
 */
package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

class BackPivotResetListener implements Animator.AnimatorListener {
    final ImageView view;
    /**
     * Width measured when the animation was built; half of it is the centre pivot, so a width of
     * 120 gives a pivot X of 60.
     */
    final int width;
    final CompassAnimator owner;
    BackPivotResetListener(CompassAnimator owningAnimator, ImageView backView, int backWidth) {
        this.owner = owningAnimator;
        this.view = backView;
        this.width = backWidth;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once we are done we should restore the pivot to its initial value
        this.view.setPivotX(this.width / 2F);
        // Sent only after the pivot reset, so a listener sees the back needle already pivoting
        // about its centre again.
        this.owner.callback.onFlipFinished();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
