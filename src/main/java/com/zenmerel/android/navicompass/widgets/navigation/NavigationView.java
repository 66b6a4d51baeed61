package com.zenmerel.android.navicompass.widgets.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.free.R;

/**
 * Represents the navigation pointer together with the dot showing
 * the destination point.
 *
 * Remembers the default position of the destination dot once it is laid out.
 */
public final class NavigationView extends FrameLayout implements View.OnClickListener {

    /**
     * This flag is static, so it is shared by every instance; it is true once the dot's default
     * position has been recorded.
     */
    public static boolean positioned;

    ImageView backView;

    ImageView dotView;

    private ImageView pointerView;

    private NavigationClickListener navigationListener;

    float destinationX;

    float destinationY;

    float radius = 0.0f;

    /**
     * Both tasks are posted so they run after layout, when the measured size and position are
     * known.
     */
    @SuppressLint("ClickableViewAccessibility")
    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        if (!isInEditMode()) {
            pointerView.setOnClickListener(this);

            // Posting to the views defers the reads until they have been laid out.
            backView.post(new MeasureRadiusTask(this));
            dotView.post(new DestinationPositionTask(this));
        }
    }

    private void initViews() {
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.inflate(getContext(), R.layout.navigation_view, container);
        addView(container);

        backView = findViewById(R.id.back_view);
        dotView = findViewById(R.id.dot_view);
        pointerView = findViewById(R.id.pointer_view);
    }

    /**
     * @return dot view which represents destination point if present.
     */
    public ImageView getDestination() {
        return dotView;
    }

    /**
     * @return x axis coordinate for original location of destination point.
     */
    public float getDestinationX() {
        return destinationX;
    }

    /**
     * @return y axis coordinate for original location of destination point.
     */
    public float getDestinationY() {
        return destinationY;
    }

    /**
     * @return array containing x and y axis coordinates for default position
     * for destination's dot.
     */
    public float[] getDotDefaultPosition() {
        // Returns a new array on each call; both values are 0 until the position task has run.
        return new float[] { destinationX, destinationY };
    }

    /**
     * @return radius of the base circle.
     */
    public float getRadius() {
        // This is 0 until the measure task has run.
        return radius;
    }

    @Override
    public void onClick(View v) {
        // Only accuracy 0 or 1 notifies the listener; clicks at any other accuracy are ignored.
        if (CompassSensor.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || CompassSensor.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
            if (navigationListener != null) {
                navigationListener.onNavigationClicked(CompassSensor.accuracy);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared on detach so a new instance records its own default dot position
        // again.
        positioned = false;
        super.onDetachedFromWindow();
    }

    /**
     * Sets the accuracy related color for the dot showing destination.
     *
     * @param accuracy current accuracy of the compass.
     */
    public void setAccuracyColor(int accuracy) {
        Drawable dotImage;
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                dotImage = getResources().getDrawable(R.drawable.navigator_destination_image_red);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                dotImage = getResources().getDrawable(R.drawable.navigator_destination_image_orange);
                break;
            // Any accuracy other than 0 or 1 shows the green dot.
            default:
                dotImage = getResources().getDrawable(R.drawable.navigator_destination_image_green);
        }
        dotView.setImageDrawable(dotImage);
    }

    public void setOnNavigationClickListener(NavigationClickListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Listener invoked when the navigation view is clicked.
     */
    public interface NavigationClickListener {

        void onNavigationClicked(int accuracy);
    }

}
