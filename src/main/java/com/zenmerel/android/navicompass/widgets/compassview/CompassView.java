/*
 * A compass widget with frame, back and needle image layers inflated into one FrameLayout. Callers
 * supply the drawables through the setters and read the back and needle views in order to rotate
 * them. When SettingsStore.compassType is 1, dragging on the back layer rotates it according to
 * the touch angle around that layer's center.
 */
package com.zenmerel.android.navicompass.widgets.compassview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.settings.SettingsStore;

public final class CompassView extends FrameLayout implements View.OnTouchListener {

    private ImageView frameView;
    private ImageView backView;
    private ImageView needleView;

    /**
     * Scaled touch angle captured on ACTION_DOWN and used as the reference for every later MOVE
     * event of the same drag.
     */
    private float dragStartAngle;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.dragStartAngle = 0;

        this.initViews();

        // isInEditMode is checked first, so in the layout preview SettingsStore.compassType is
        // never read.
        if (!this.isInEditMode() && SettingsStore.compassType == 1) {
            this.setBackTouchEnabled(true);
        }
    }

    private void initViews() {
        FrameLayout compassLayout = new FrameLayout(this.getContext());

        inflate(this.getContext(), R.layout.compass_view, compassLayout);
        this.addView(compassLayout);

        this.frameView = this.findViewById(R.id.frame_view);
        this.backView = this.findViewById(R.id.back_view);
        this.needleView = this.findViewById(R.id.needle_view);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setBackTouchEnabled(boolean enabled) {
        this.backView.setOnTouchListener(enabled ? this : null);
    }

    public ImageView getBack() {
        return this.backView;
    }

    public ImageView getNeedle() {
        return this.needleView;
    }

    public float getNeedleRotation() {
        return this.needleView.getRotation();
    }

    /**
     * atan2(dx, centerY - y) measures the touch angle clockwise from straight up, since screen y
     * grows downward. That gives -180 to 180 degrees, which is then divided by 10. For example, a
     * touch right of center at center height gives 90 / 10 = 9. If the drag began straight above
     * center (0), each MOVE adds (9 - 0) * 0.3 = 2.7 degrees, because the start angle is not
     * updated on MOVE.
     */
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        float compassCenterX = this.backView.getWidth() / 2f;
        float compassCenterY = this.backView.getHeight() / 2f;

        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();

        double radians = Math.atan2(touchX - compassCenterX, compassCenterY - touchY);
        float angle = (float) Math.toDegrees(radians) / 10f;

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.dragStartAngle = angle;
            return true;

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float rotationDelta = (angle - this.dragStartAngle) * 0.3f;
            this.backView.setRotation(this.backView.getRotation() + rotationDelta);
            return true;
        }

        return false;
    }

    public void setBack(Drawable back) {
        this.backView.setImageDrawable(back);
    }

    public void setDragStartAngle(float angle) {
        this.dragStartAngle = angle;
    }

    public void setFrame(Drawable frame) {
        this.frameView.setImageDrawable(frame);
    }

    public void setNeedle(Drawable needle) {
        this.needleView.setImageDrawable(needle);
    }
}
