/*
 * Guards the owning SlideAnimator while a slide-in from the left runs. It locks the animator at
 * the start and unlocks it at the end.
 */
package com.zenmerel.android.navicompass.animation;

import android.view.View;
import android.view.animation.Animation;

class SlideInFromLeftListener implements Animation.AnimationListener {
    final View view;
    final SlideAnimator owner;
    SlideInFromLeftListener(SlideAnimator owningAnimator, View targetView) {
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
        // While enabled is false, every SlideAnimator method returns at once, so overlapping
        // slides cannot start.
        this.owner.enabled = false;
        // A finished slide-out leaves the view INVISIBLE, so it has to be shown again before it
        // slides in.
        this.view.setVisibility(View.VISIBLE);
    }
}
