/*
 * Moves the NavigationView's destination image onto a circle around the view's destination point,
 * animating each move over 600 ms. updateRadius must run before placeDestination, because
 * placeDestination derives its offset from the radius field, which stays 0 until then.
 * placeDestination also writes a fixed distance of 5 into the given data item, formatted with the
 * chosen unit or picked automatically.
 */
package com.zenmerel.android.navicompass.compass;

import android.widget.ImageView;

import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.dataview.MainDataItem;
import com.zenmerel.android.navicompass.widgets.navigation.NavigationView;

public final class DestinationAnimator {
    private NavigationView navigationView;
    private ImageView destinationImage;

    private double radius;
    private double destinationOffset;

    public DestinationAnimator(NavigationView navigationView) {
        this.navigationView = navigationView;
        this.destinationImage = navigationView.getDestination();
    }

    public void updateRadius() {
        radius = navigationView.getRadius() / 5f;
        destinationOffset = radius * 5;
        navigationView.getDotDefaultPosition();
    }

    public void clearAnimation() {
        this.destinationImage.clearAnimation();
    }

    public void placeDestination(float degrees, MainDataItem distanceItem) {
        // radius * 5 undoes the division in updateRadius, so the offset equals the view's radius
        // (200 -> 40 -> 200). Half the image height is then taken off, which keeps the image
        // inside the circle.
        destinationOffset = radius * 5;

        destinationOffset -= navigationView.getDestination().getMeasuredHeight() / 2f;

        // place destination dot relatively to center
        double translateY = destinationOffset * Math.cos(Math.toRadians(degrees));
        double translateX = destinationOffset * Math.sin(Math.toRadians(degrees));

        double globalX = navigationView.getDestinationX() + translateX;
        // Y is subtracted because screen Y grows downward, so 0 degrees places the image straight
        // above the point and 90 degrees places it to the right.
        double globalY = navigationView.getDestinationY() - translateY;

        // set initial distance here (depends on unit preferences/auto unit picking)
        if (SettingsStore.showHints) {
            distanceItem.setValue(UnitFormatter.formatDistance(5f, SettingsStore.distanceUnit));
        }
        else {
            distanceItem.setValue(UnitFormatter.formatDistanceAuto(5f));
        }

        destinationImage.animate()
                .x((float)globalX).y((float)globalY)
                .setDuration(600)
                .start();
    }

    public void animateDestination(float[] center) {
        destinationImage.animate()
                .x(center[0]).y(center[1])
                .setDuration(600)
                .start();
    }
}
