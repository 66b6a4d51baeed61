package com.zenmerel.android.navicompass.main;

import android.location.Location;

import com.zenmerel.android.navicompass.helpers.PermissionUtils;

/**
 * After each location update, forwards the location, refreshes the declination, then runs the
 * pending action for the current mode.
 */
class LocationChangedRunnable implements Runnable {

    final MainActivity activity;
    final Location location;

    LocationChangedRunnable(MainActivity activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        //pass info along to the camera view
        activity.currentFragment.onLocationChanged(location);

        //update the declination
        activity.updateDeclination(location);

        // Offline with the toast already shown, the map request waits for onConnectivityChanged.
        if (activity.mode == 1) {
            //if there is connection or there is no connection and there is no notification open the activity
            if (activity.isOnline || !activity.noInternetShown) {
                //reset the mode
                activity.resetMode();

                //start activity
                activity.showOnMap();

                return;
            }
        }
        // The mode is reset before the retry so the retried method does not return early on its
        // own pending mode.
        if (activity.mode == 3) {
            activity.resetMode();

            //switch to the navigation fragment
            activity.switchToNavigation();

            return;
        }
        if (activity.mode == 4) {
            activity.resetMode();

            //tag the location
            activity.tagLocation();

            return;
        }
        // Without the storage permission, mode stays 5 and the request is repeated on each
        // location update.
        if (activity.mode == 5) {
            //if permissions are not granted, request them
            if (!PermissionUtils.hasStoragePermission(activity)) {
                PermissionUtils.requestStoragePermission(activity, 1);
                return;
            }

            //reset the mode
            activity.resetMode();
            //open the camera app
            activity.openCamera();
        }
    }
}
