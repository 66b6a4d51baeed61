package com.zenmerel.android.navicompass.main;

import com.zenmerel.android.navicompass.helpers.UnitFormatter;

/**
 * Sends a formatted magnetic field value to the current fragment.
 */
class AzimuthRunnable implements Runnable {

    final MainActivity activity;
    final float azimuth;

    AzimuthRunnable(MainActivity activity, float azimuth) {
        this.activity = activity;
        this.azimuth = azimuth;
    }

    @Override
    public void run() {

        //format the value by taking into consideration the chosen settings by the user
        String newAzimuth = UnitFormatter.formatMagneticField(azimuth);

        //update magnetic field
        activity.currentFragment.onMagneticField(newAzimuth);
    }
}
