package com.zenmerel.android.navicompass.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the owner disabled while the slide runs. The view is made visible at start and hidden
 * once it has moved out.
 */
class SlideOutLeftListener implements Animation.AnimationListener {
    final View view;
    final SlideAnimator owner;
    SlideOutLeftListener(SlideAnimator owningAnimator, View targetView) {
        this.owner = owningAnimator;
        this.view = targetView;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Without this the view would stay laid out and clickable after sliding off, because
        // fillAfter only moves its drawing.
        this.view.setVisibility(View.INVISIBLE);
        this.owner.enabled = true;
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {
        this.owner.enabled = false;
        this.view.setVisibility(View.VISIBLE);
    }
}
