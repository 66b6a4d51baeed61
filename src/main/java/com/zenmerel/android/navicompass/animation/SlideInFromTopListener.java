/*
 * Guards the owning SlideAnimator while a slide-in from the top runs, disabling new slides from
 * its start until its end.
 */
package com.zenmerel.android.navicompass.animation;

import android.view.View;
import android.view.animation.Animation;

class SlideInFromTopListener implements Animation.AnimationListener {
    final View view;
    final SlideAnimator owner;
    SlideInFromTopListener(SlideAnimator owningAnimator, View targetView) {
        this.owner = owningAnimator;
        this.view = targetView;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.enabled = true;
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks every SlideAnimator request until onAnimationEnd re-enables it.
        this.owner.enabled = false;
        // The view may still be INVISIBLE from an earlier slide-out, so it is shown when the
        // slide-in starts.
        this.view.setVisibility(View.VISIBLE);
    }
}
