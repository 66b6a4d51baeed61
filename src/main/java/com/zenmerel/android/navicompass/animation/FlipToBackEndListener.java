package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

/**
 * Chains the flip: once the front view has turned away, it swings the other view in, whose end
 * reports the flip as finished.
 */
class FlipToBackEndListener implements Animator.AnimatorListener {
    final ImageView backView;
    final CompassAnimator owner;
    FlipToBackEndListener(CompassAnimator owningAnimator, ImageView back) {
        this.owner = owningAnimator;
        this.backView = back;
    }

    /**
     * Left empty because Animator reports onAnimationEnd after a cancel as well, so a cancelled
     * turn still swings the other view in.
     */
    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animate the other image view in
        this.owner.animateNeedleIn(this.backView);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
