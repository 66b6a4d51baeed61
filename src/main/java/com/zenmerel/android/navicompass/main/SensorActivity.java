/*
 * Ties a CompassSensor to the activity lifecycle: onCreate builds it with this activity as
 * listener and initialises its sensor manager, onResume starts it after the base resume and
 * onPause stops it before the base pause.
 */
package com.zenmerel.android.navicompass.main;

import android.os.Bundle;

import com.zenmerel.android.navicompass.compass.CompassSensor;

public abstract class SensorActivity extends BaseLocationActivity implements CompassSensor.CompassListener {

    public CompassSensor compassSensor;

    private void stopSensorListening() {
        if (compassSensor != null) {
            compassSensor.stop();
        }
    }

    private void startSensorListening() {
        if (compassSensor != null) {
            compassSensor.start();
        }
    }

    private void initCompassSensor() {
        compassSensor = new CompassSensor(this);
        compassSensor.initSensorManager();
    }

    public boolean isSensorAvailable() {
        // Depends on initCompassSensor having run in onCreate; before that compassSensor is null
        // and this call would throw.
        return compassSensor.isMagRegistered();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCompassSensor();
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause, mirroring onResume, which starts it only after
        // super.onResume.
        stopSensorListening();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        startSensorListening();
    }
}
