package com.zenmerel.android.navicompass.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.dialog.CalibrationDialog;

public abstract class BaseCompassFragment extends Fragment
{

    public CalibrationDialog dialog;

    public MainActivity activity;

    public Intent serviceIntent;

    public boolean resumed=false;

    /**
     * Marks the fragment inactive and stops sensor and location updates
     */

    @Override
    public void onPause()
    {
        // Clearing resumed first makes the callbacks that check it ignore any sensor or location
        // update that arrives while the fragment is pausing.
        resumed=false;
        CompassSensor.listening=false;
        LocationService.locationUpdatesEnabled=false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed=true;
        // Calling super first and then setting resumed means the accuracy pushed to the dialog
        // reflects the sensor state at the moment the fragment becomes active.
        setDialogMessage(CompassSensor.accuracy);
    }

    /**
     * Keeps the hosting activity and its intent
     */

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // The host must be a MainActivity; any other host makes this cast throw.
        activity=(MainActivity) getActivity();
        serviceIntent=activity.getServiceIntent();
    }

    /**
     * Passes the sensor accuracy to the calibration dialog while it is shown
     */

    public void setDialogMessage(int accuracy)
    {
        // Nothing happens when no dialog has been created yet or it is not currently displayed.
        if (dialog!=null && dialog.isShown()) dialog.setLevel(accuracy);
    }

    /**
     * Passes an activity result on to this fragment
     */

    public void handleActivityResult(int requestCode,int resultCode,Intent data)
    {
        onActivityResult(requestCode,resultCode,data);
    }

    // abstract methods

    public abstract void onRotationChanged(float rotation,float declination);

    public abstract void onLocationChanged(Location location);

    public abstract void onMagneticField(String data);

    public abstract void onSensorItemClicked(int itemId);

    public abstract void onGpsStateChanged(boolean gpsStatus);

}
