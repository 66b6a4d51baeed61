package com.zenmerel.android.navicompass.main;

import com.zenmerel.android.navicompass.compass.CompassSensor;

/**
 * Forwards compass rotation together with the activity's declination correction.
 */
class SensorRunnable implements Runnable {

    final MainActivity activity;
    final float azimuth;

    SensorRunnable(MainActivity activity, float azimuth) {
        this.activity = activity;
        this.azimuth = azimuth;
    }

    @Override
    public void run() {
        //only active if we are listening to the sensor
        if (!CompassSensor.listening) return;

        //update the camera view
        activity.currentFragment.onRotationChanged(azimuth, activity.declination);
    }
}
