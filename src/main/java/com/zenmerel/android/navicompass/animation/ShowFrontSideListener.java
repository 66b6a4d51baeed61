package com.zenmerel.android.navicompass.animation;

import android.animation.Animator;
import android.widget.ImageView;

/**
 * Chains the flip to the front side: once the needle has swung out, it flips the back view away
 * and lets the needle swing back in.
 */
class ShowFrontSideListener implements Animator.AnimatorListener {
    final ImageView back;
    final ImageView needle;
    final CompassAnimator owner;
    /**
     * Note the order flipToBack takes: back view first, needle second, the reverse of the flip to
     * the back side.
     */
    ShowFrontSideListener(CompassAnimator owningAnimator, ImageView backView, ImageView needleView) {
        this.owner = owningAnimator;
        this.back = backView;
        this.needle = needleView;
    }

    /**
     * Left empty: a cancelled animator still calls onAnimationEnd, so the chain continues anyway.
     */
    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // Flip the back away; its end listener brings the needle in and finishes the flip
        this.owner.flipToBack(this.back, this.needle);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {}
}
