/*
 * Watches each frame of the needle rotation and keeps the owner's stored angle in step. It
 * notifies the callback only when the needle has moved at least one degree since the last stored
 * value.
 */
package com.zenmerel.android.navicompass.animation;

import android.animation.ValueAnimator;
import android.widget.ImageView;

class NeedleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ImageView needle;
    final CompassAnimator owner;
    NeedleUpdateListener(CompassAnimator owningAnimator, ImageView compassNeedle) {
        this.owner = owningAnimator;
        this.needle = compassNeedle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Saves the needle rotation angle and reports changes of at least one degree
        if ((Math.abs(this.owner.rotation - needle.getRotation()) >= 1)) {
            // Storing the angle makes the threshold relative to the last report: from 10.0, a
            // frame at 10.6 is skipped, while 11.2 is reported and becomes the new base.
            this.owner.rotation = needle.getRotation();
            this.owner.callback.onRotationChanged();
        }
    }
}
