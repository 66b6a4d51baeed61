/*
 * Completes the needle's rotation back into place about its left edge. When the rotation ends, the
 * pivot moves back to the needle's horizontal centre. The owning animator's callback is then told
 * that the flip finished.
 */
package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

class FrontPivotResetListener implements Animator.AnimatorListener {
    final ImageView view;
    /**
     * Width measured before the rotation started; the restored pivot X is width / 2, for example
     * 100 becomes 50.
     */
    final int width;
    final CompassAnimator owner;
    FrontPivotResetListener(CompassAnimator owningAnimator, ImageView targetView, int frontWidth) {
        this.owner = owningAnimator;
        this.view = targetView;
        this.width = frontWidth;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Once we are done, reset the pivot of the animated view
        this.view.setPivotX(this.width / 2F);
        // Reported after the pivot reset, so later needle rotations turn about the centre rather
        // than the edge.
        this.owner.callback.onFlipFinished();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
