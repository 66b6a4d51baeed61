/*
 * Drives the compass screen: onCreateView inflates the compass and data views, onActivityCreated
 * applies the theme and restores the saved needle angle and azimuth text, and onResume creates a
 * CompassAnimator and turns the static CompassSensor and LocationService flags back on. Sensor
 * rotations go to the animator, which calls back into onRotationChanged() to refresh the azimuth
 * text and into onFlipFinished after a mode flip. Location and magnetic-field updates only reach
 * the data view while the fragment is resumed, and taps on data items open a sensor dialog or
 * refresh a field from LocationService.lastLocation.
 */
package com.zenmerel.android.navicompass.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.android.navicompass.animation.CompassAnimator;
import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.dialog.CalibrationDialog;
import com.zenmerel.android.navicompass.dialog.NoMagnetometerDialog;
import com.zenmerel.android.navicompass.widgets.compassview.CompassDataView;
import com.zenmerel.android.navicompass.widgets.compassview.CompassTheme;
import com.zenmerel.android.navicompass.widgets.compassview.CompassView;

public final class CompassFragment extends BaseCompassFragment implements CompassAnimator.AnimationCallback
{

    private CompassView compassView;

    private CompassAnimator rotator;

    private CompassDataView dataView;

    /**
     * True while no front/back flip is running; setCompassMode clears it and onFlipFinished sets
     * it again.
     */
    private boolean flipIdle=true;

    /**
     * Last needle rotation read from the view, saved under needle_angle and reapplied to the
     * needle when the fragment is recreated.
     */
    public float needleAngle=0f;

    private String azimuthText="";

    /**
     * Shows the sensor dialog
     */

    private void showMagneticInfo()
    {
        // A new dialog is built each time and kept in the inherited field, so setDialogMessage can
        // update its level while it stays shown.
        dialog=new CalibrationDialog(activity);
        dialog.setLevel(CompassSensor.accuracy);
        dialog.show();
    }

    /**
     * Shows the calibration dialog, or the no-magnetometer dialog without a sensor
     */

    private void showMagneticDialog()
    {
        if (activity.isSensorAvailable()) showMagneticInfo();
        else showNoMagnetometerDialog();
    }

    private void showNoMagnetometerDialog()
    {
        new NoMagnetometerDialog(activity).show();
    }

    @Override
    public void onPause()
    {
        // Dropping the animator makes onRotationChanged(float,float) skip animation until onResume
        // builds a new one.
        rotator=null;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Base onResume has already set resumed and pushed the current accuracy; the flags cleared
        // by base onPause are switched back on here.
        rotator=new CompassAnimator(this);
        CompassSensor.listening=true;
        LocationService.locationUpdatesEnabled=true;
        // With a known fix and mode 0, the location fields are filled at once instead of waiting
        // for the next update.
        if (LocationService.lastLocation!=null && LocationService.mode==0) updateLocationData(LocationService.lastLocation);
    }

    /**
     * Inflates the compass layout
     */

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        View root=inflater.inflate(R.layout.fragment_compass,container,false);
        compassView=root.findViewById(R.id.compass_view);
        dataView=root.findViewById(R.id.compass_data_view);
        return root;
    }

    /**
     * Applies the compass theme and restores the saved needle state
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The theme is applied first because the frame, back and needle images below are read from
        // CompassTheme's fields.
        CompassTheme.applyTheme(activity,SettingsStore.compassType);
        compassView.setFrame(CompassTheme.frame);
        compassView.setBack(CompassTheme.back);
        compassView.setNeedle(CompassTheme.needle);

        if (savedInstanceState!=null)
        {
            // If the bundle lacks these keys, getFloat returns 0 and getString returns null.
            needleAngle=savedInstanceState.getFloat("needle_angle");
            azimuthText=savedInstanceState.getString("azimuth_value");

        }
        // The needle is set after the saved state is read, so a restored angle is applied.
        compassView.getNeedle().setRotation(needleAngle);

        dataView.setAzimuth(azimuthText);
    }

    /**
     * Handle onMagneticField listener of the data
     */

    @Override
    public void onMagneticField(String data)
    {
        if (!resumed) return;
        dataView.setMagneticField(data);
    }

    /**
     * Handle onItemClicked listener of the data
     */

    @Override
    public void onSensorItemClicked(int id)
    {
        if (id==R.id.azimuth_view && activity.isLocationUnavailable()) return;
        // Every item except the magnetic-field one needs a last fix; without one the availability
        // check is still run and the tap is dropped. This guard keeps the lastLocation reads in
        // the cases below from meeting null.
        if (id!=R.id.magnetic_field_view && LocationService.lastLocation==null)
        {
            activity.isLocationUnavailable();
            return;
        }
        if (id!=R.id.magnetic_field_view && activity.isLocationUnavailable()) return;
        switch (id)
        {
            case R.id.magnetic_field_view:
                showMagneticDialog();
                break;

            case R.id.azimuth_view:
                dataView.toggleAzimuthType();
                break;

            case R.id.altitude_view:
                dataView.updateAltitude(LocationService.lastLocation.getAltitude());
                break;

            case R.id.location_view:
                dataView.updateLocation(LocationService.lastLocation.getLatitude(),LocationService.lastLocation.getLongitude());
                break;

            case R.id.speed_view:
                dataView.updateSpeed(LocationService.lastLocation.getSpeed());
                break;

            case R.id.sos_icon_view:
                dataView.shareLocation(LocationService.lastLocation);
                break;
        }
    }

    /**
     * Saves the needle angle and the azimuth text
     */

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putFloat("needle_angle",needleAngle);
        outState.putString("azimuth_value",azimuthText);
        super.onSaveInstanceState(outState);
    }

    /**
     * Set mode of compass
     */

    public void setCompassMode(int mode)
    {
        // flipIdle acts as a lock: a second mode change is ignored until onFlipFinished clears it
        // when the flip animation ends.
        if (!flipIdle) return;
        // Sensor listening is paused so the needle is not rotated during the flip; onFlipFinished
        // turns it back on.
        flipIdle=false;
        CompassSensor.listening=false;
        compassView.setDragStartAngle(0f);
        // switch to the other compass type and flip to the matching side
        if (mode==0) SettingsStore.compassType=1;
        else if (mode==1) SettingsStore.compassType=0;
        // Mode 0 switches to type 1 and mode 1 to type 0; any other mode leaves the type
        // unchanged, and the flip then goes to the side matching the current type, front for 0 and
        // back for 1.
        CompassTheme.applyTheme(activity,SettingsStore.compassType);
        if (SettingsStore.compassType==0) rotator.showFrontSide(compassView);
        else if (SettingsStore.compassType==1) rotator.showBackSide(compassView);
        // Touch on the back is only enabled for type 1.
        compassView.setBackTouchEnabled(SettingsStore.compassType==1);
    }

    @Override
    public void onGpsStateChanged(boolean gpsStatus)
    {
        // Losing GPS clears the shown data; regaining it does nothing here.
        if (!gpsStatus) resetCompassData();
    }

    @Override
    public void onFlipFinished()
    {
        flipIdle=true;
        CompassSensor.listening=true;
        // The flip leaves blank drawables behind, so the new theme's images are set here.
        compassView.setFrame(CompassTheme.frame);
        compassView.setBack(CompassTheme.back);
        compassView.setNeedle(CompassTheme.needle);
    }

    @Override
    public void onRotationChanged()
    {
        // Only runs while resumed and listening, so nothing is updated during a flip.
        if (!resumed) return;
        if (!CompassSensor.listening) return;
        // The text is built from the needle's rotation as read from the view, normalized and
        // paired with its direction name.
        needleAngle=compassView.getNeedleRotation();
        float angle=AppUtils.normalizeBearing(needleAngle);
        azimuthText=UnitFormatter.formatBearing(angle,AppUtils.getDirectionName(activity,angle));
        dataView.setAzimuth(azimuthText);
    }

    public void resetCompassData()
    {
        if (!resumed) return;
        // Also puts the azimuth display mode back to 0 before clearing the data view.
        SettingsStore.azimuthMode=0;
        dataView.reset();
    }

    @Override
    public void onRotationChanged(float rotation, float deviation)
    {
        if (!resumed) return;
        // rotator is null between onPause and onResume, so late sensor events are ignored.
        if (rotator!=null) rotator.rotateNeedleTo(compassView,rotation,deviation);
    }

    @Override
    public void setDialogMessage(int accuracy)
    {
        super.setDialogMessage(accuracy);
        // Besides the dialog, the data view's accuracy colour is updated; base onResume calls this
        // with CompassSensor.accuracy.
        dataView.setCompassAccuracyColor(accuracy);
    }

    /**
     * Handle location updates
     */

    @Override
    public void onLocationChanged(Location location)
    {
        if (!resumed) return;
        // Both the resumed flag and the static updates flag must be set; base onPause clears the
        // latter.
        if (!LocationService.locationUpdatesEnabled) return;
        updateLocationData(location);
    }

    private void updateLocationData(Location location)
    {
        // update all fields
        dataView.setAltitude(UnitFormatter.formatAltitude(location.getAltitude(),SettingsStore.altitudeUnit));
        // Altitude, speed and coordinates are each formatted with the unit or format chosen in
        // SettingsStore.
        dataView.setSpeed(UnitFormatter.formatSpeed(location.getSpeed(),SettingsStore.speedUnit));
        String[] location_data=UnitFormatter.formatCoordinates(location.getLatitude(),location.getLongitude(),SettingsStore.coordinateFormat);
        dataView.setLocation(location_data);
    }
}
