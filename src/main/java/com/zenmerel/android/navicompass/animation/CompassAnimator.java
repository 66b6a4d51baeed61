package com.zenmerel.android.navicompass.animation;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.widgets.compassview.CompassTheme;
import com.zenmerel.android.navicompass.widgets.compassview.CompassView;

/**
 * Compass Animator animates the needle of a CompassView: its rotation and the flips between its sides.
 */

public final class CompassAnimator {
    /**
     * Last needle angle that was reported. NeedleUpdateListener compares against it and updates
     * it.
     */
    float rotation = 0;
    AnimationCallback callback;
    public CompassAnimator(AnimationCallback listener) {
        this.callback = listener;
    }

    /**
     * Rotate the needle to a position by animation
     * @param compassView compassView target
     * @param current current rotation angle
     * @param degree target degree
     */
    public void rotateNeedleTo(final CompassView compassView, float degree, float current) {
        final ImageView needle = compassView.getNeedle();
        rotation = needle.getRotation();

        // Skips the animation when the needle already shows the target. The negation matches the
        // sign convention the caller uses for degree.
        if (rotation == -(degree + current)) {
            return;
        }
        // Compute the end angle of the animation from the current needle rotation
        degree = AppUtils.wrapAngleDelta(rotation, degree + current);
        // Starts from the needle's actual rotation so a new call picks up where a running rotation
        // is, rather than jumping.
        ObjectAnimator animation = ObjectAnimator.ofFloat(needle, "rotation", rotation, degree);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new NeedleUpdateListener(this, needle));
        animation.start();
    }

    /**
     * Shows the front side of the target CompassView by an animation
     * @param compassView compassView target
     */
    public void showFrontSide(CompassView compassView) {
        final ImageView back = compassView.getBack();
        final ImageView needle = compassView.getNeedle();
        // Rotation is reset before the pivot is moved, so changing the pivot does not shift the
        // view while it is rotated.
        needle.setRotation(0);
        int width = needle.getMeasuredWidth();
        int height = needle.getMeasuredHeight();

        ObjectAnimator animation = ObjectAnimator.ofFloat(needle, "rotation", 0F, -180F);
        // Pivots on the right edge at mid-height, so the needle swings out around that edge rather
        // than its centre.
        needle.setPivotX(width);
        needle.setPivotY(height / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new ShowFrontSideListener(this, back, needle));
        animation.start();
    }

    /**
     * Flips the needle view of CompassView away to reveal another view
     * @param sourceView source view
     * @param targetView target view
     */
    final void flipToBack(ImageView sourceView, ImageView targetView) {
        sourceView.setRotation(0);
        int frontHeight = sourceView.getMeasuredHeight();
        ObjectAnimator animation = ObjectAnimator.ofFloat(sourceView, "rotation", 0F, 180F);
        // Pivots on the left edge at mid-height. The rotation from 0 to 180 turns the view away
        // around that edge.
        sourceView.setPivotX(0);
        sourceView.setPivotY(frontHeight / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new FlipToBackEndListener(this, targetView));
        animation.start();
    }

    /**
     * Flips the needle view of CompassView in, then animates the other view
     * @param sourceView source view
     * @param targetView target view
     */
    final void flipToFront(ImageView sourceView, ImageView targetView) {
        sourceView.setRotation(0);
        // Width is captured before the pivot changes so FlipBackListener can later restore a
        // centred pivot with it.
        int width = sourceView.getMeasuredWidth();
        int height = sourceView.getMeasuredHeight();

        ObjectAnimator animation = ObjectAnimator.ofFloat(sourceView, "rotation", -180F, 0F);
        sourceView.setPivotX(0);
        sourceView.setPivotY(height / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new FlipBackListener(this, sourceView, width, targetView));
        animation.start();
    }

    /**
     * Show the back side of the target CompassView by an animation
     * @param compassView CompassView target
     */
    public void showBackSide(CompassView compassView) {
        final ImageView back = compassView.getBack();
        final ImageView needle = compassView.getNeedle();
        needle.setRotation(0);
        int height = needle.getMeasuredHeight();

        ObjectAnimator animation = ObjectAnimator.ofFloat(needle, "rotation", 0F, 180F);
        // Mirrors showFrontSide by pivoting on the left edge, so the two sides swing away in
        // opposite directions.
        needle.setPivotX(0);
        needle.setPivotY(height / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new ShowBackSideListener(this, back, needle));
        animation.start();
    }

    /**
     * Rotates needle to initial position by animation
     * @param needle ImageView
     */
    void animateNeedleIn(ImageView needle) {
        // Shows the blank drawable during the swing in. The real needle image has to be set again
        // by whoever handles onFlipFinished.
        needle.setImageDrawable(CompassTheme.blankDrawable);
        needle.setRotation(0);
        int width = needle.getMeasuredWidth();
        int height = needle.getMeasuredHeight();

        ObjectAnimator animation = ObjectAnimator.ofFloat(needle, "rotation", -180F, 0F);
        needle.setPivotX(0);
        needle.setPivotY(height / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new FrontPivotResetListener(this, needle, width));
        animation.start();
    }

    void animateRevealBack(ImageView backNeedle) {
        backNeedle.setImageDrawable(CompassTheme.blankDrawable);
        backNeedle.setRotation(0);
        int width = backNeedle.getMeasuredWidth();
        int height = backNeedle.getMeasuredHeight();

        ObjectAnimator animation = ObjectAnimator.ofFloat(backNeedle, "rotation", 180F, 0F);
        // Pivots on the right edge, so the back view turns in around the edge opposite to where
        // the front turned out.
        backNeedle.setPivotX(width);
        backNeedle.setPivotY(height / 2F);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.addListener(new BackPivotResetListener(this, backNeedle, width));
        animation.start();
    }

    /**
     * Receives needle rotation changes during the rotation animation and the end of flip animations.
     */
    public interface AnimationCallback {
        void onRotationChanged();
        void onFlipFinished();
    }
}
