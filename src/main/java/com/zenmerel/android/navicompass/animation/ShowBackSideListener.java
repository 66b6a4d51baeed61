package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

/**
 * Chains the flip to the back side: once the needle has swung out, it flips the needle back in
 * and then reveals the back view.
 */
class ShowBackSideListener implements Animator.AnimatorListener {
    final ImageView back;
    final ImageView needle;
    final CompassAnimator owner;
    /**
     * The order of the views matters: flipToFront gets the needle first and the back second, as
     * the view it reveals.
     */
    ShowBackSideListener(CompassAnimator owningAnimator, ImageView backView, ImageView needleView) {
        this.owner = owningAnimator;
        this.back = backView;
        this.needle = needleView;
    }

    /**
     * Left empty: a cancelled animator still calls onAnimationEnd, so the flip goes on from there.
     */
    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Flip the needle in; its end listener reveals the back and finishes the flip
        this.owner.flipToFront(this.needle, this.back);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
