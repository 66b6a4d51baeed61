package com.zenmerel.android.navicompass.main;

import com.zenmerel.android.navicompass.helpers.UnitFormatter;

/**
 * Sends a formatted magnetic field value to the current fragment.
 */
class AzimuthRunnable implements Runnable {

    final MainActivity activity;
    final float fieldStrength;

    AzimuthRunnable(MainActivity activity, float fieldStrength) {
        this.activity = activity;
        this.fieldStrength = fieldStrength;
    }

    @Override
    public void run() {

        //format the value by taking into consideration the chosen settings by the user
        String fieldText = UnitFormatter.formatMagneticField(fieldStrength);

        //update magnetic field
        activity.currentFragment.onMagneticField(fieldText);
    }
}
