/*
 * A dashboard under the compass showing azimuth, magnetic field, altitude, speed and coordinates
 * in MainDataItem and LocationView children, which initViews inflates when BaseDataView's
 * constructor calls it. Callers push already formatted strings through the set methods. The update
 * methods take raw numbers, advance a unit or format setting held in the static SettingsStore,
 * then format the value through UnitFormatter. toggleAzimuthType and setCompassAccuracyColor
 * change only labels, icons and colors, and reset clears the readings.
 */
package com.zenmerel.android.navicompass.widgets.compassview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.main.BaseLocationActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.dataview.BaseDataView;
import com.zenmerel.android.navicompass.widgets.dataview.LocationView;
import com.zenmerel.android.navicompass.widgets.dataview.MainDataItem;

public final class CompassDataView extends BaseDataView {

    /**
     * Child views found in initViews; they stay null until it runs, so every setter relies on the
     * base constructor having called it.
     */
    private MainDataItem azimuthView;
    private MainDataItem magneticFieldView;
    private MainDataItem altitudeView;
    private MainDataItem speedView;
    private LocationView locationView;

    public CompassDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void initViews() {
        // The layout is inflated into a wrapper and added first, because findViewById below
        // searches only this view's descendants.
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        inflate(getContext(), R.layout.data_compass_layout, mainLayout);
        this.addView(mainLayout);

        this.azimuthView = this.findViewById(R.id.azimuth_view);
        this.magneticFieldView = this.findViewById(R.id.magnetic_field_view);
        this.altitudeView = this.findViewById(R.id.altitude_view);
        this.speedView = this.findViewById(R.id.speed_view);
        this.locationView = this.findViewById(R.id.location_view);
    }

    /**
     * Does nothing when LocationService.mode is 2. When GPS is off it opens the activity's GPS
     * dialog instead, so the Context must then be a BaseLocationActivity or the cast throws
     * ClassCastException.
     */
    public void toggleAzimuthType() {
        if (LocationService.mode == 2) {
            return;
        }

        if (!LocationService.gpsEnabled) {
            BaseLocationActivity activity = (BaseLocationActivity) this.getContext();
            activity.showGpsDialog();
            return;
        }

        // Flips azimuthMode between 0 and 1 and relabels the azimuth; any other value changes
        // nothing.
        switch (SettingsStore.azimuthMode) {
            case 0: {
                SettingsStore.azimuthMode = 1;
                this.setAzimuthType("TRUE NORTH");
                break;
            }

            case 1: {
                SettingsStore.azimuthMode = 0;
                this.setAzimuthType("MAGNETIC NORTH");
                break;
            }
        }
    }

    /**
     * Resets the azimuth label only, and clears altitude, speed and location, but leaves azimuthMode
     * and the azimuth and magnetic field values as they are.
     */
    public void reset() {
        this.azimuthView.setLabel("MAGNETIC NORTH");
        this.altitudeView.clearValue();
        this.speedView.clearValue();
        this.locationView.clearValues();
    }

    public void setAltitude(String altitude) {
        this.altitudeView.setValue(altitude);
    }

    public void setAzimuth(String azimuth) {
        this.azimuthView.setValue(azimuth);
    }

    public void setAzimuthType(String type) {
        this.azimuthView.setLabel(type);
    }

    /**
     * Maps a SensorManager accuracy status to a color and an icon: UNRELIABLE gives red, LOW gives
     * yellow text with the orange icon, and every other value, including MEDIUM and HIGH, gives
     * white. The magnetic field item's icon, value and label all take the result.
     */
    public void setCompassAccuracyColor(int accuracy) {
        int color;
        Drawable magneticFieldIcon;

        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE: {
                color = getResources().getColor(R.color.colorRed);
                magneticFieldIcon = getResources().getDrawable(R.drawable.icon_magnetic_field_red);
                break;
            }

            case SensorManager.SENSOR_STATUS_ACCURACY_LOW: {
                color = getResources().getColor(R.color.colorYellow);
                magneticFieldIcon = getResources().getDrawable(R.drawable.icon_magnetic_field_orange);
                break;
            }

            default: {
                color = getResources().getColor(R.color.colorWhite);
                magneticFieldIcon = getResources().getDrawable(R.drawable.icon_magnetic_field_white);
                break;
            }
        }

        this.magneticFieldView.applyColor(magneticFieldIcon, color);
    }

    /**
     * Expects at least two strings, with latitude at index 0 and longitude at index 1, the same
     * layout UnitFormatter.formatCoordinates returns.
     */
    public void setLocation(String[] location) {
        this.locationView.setLatitude(location[0]);
        this.locationView.setLongitude(location[1]);
    }

    public void setMagneticField(String magneticField) {
        this.magneticFieldView.setValue(magneticField);
    }

    public void setSpeed(String speed) {
        this.speedView.setValue(speed);
    }

    /**
     * Every call flips altitudeUnit between 0 and 1 before formatting, so a call cycles the unit
     * as well as showing the value.
     */
    public void updateAltitude(double altitude) {
        switch (SettingsStore.altitudeUnit) {
            case 0: {
                SettingsStore.altitudeUnit = 1;
                break;
            }

            case 1: {
                SettingsStore.altitudeUnit = 0;
                break;
            }
        }

        this.setAltitude(UnitFormatter.formatAltitude(altitude, SettingsStore.altitudeUnit));
    }

    /**
     * Cycles speedUnit from 0 to 1 to 2 and back to 0 before formatting, so the value is shown in
     * the next unit. For example, a stored 2 becomes 0 and the speed is formatted with unit 0. Any
     * other stored value is left unchanged.
     */
    public void updateSpeed(float speed) {
        switch (SettingsStore.speedUnit) {
            case 0: {
                SettingsStore.speedUnit = 1;
                break;
            }

            case 1: {
                SettingsStore.speedUnit = 2;
                break;
            }

            case 2: {
                SettingsStore.speedUnit = 0;
                break;
            }
        }

        this.setSpeed(UnitFormatter.formatSpeed(speed, SettingsStore.speedUnit));
    }

    /**
     * Every call flips coordinateFormat between 0 and 1, which then picks the coordinate format.
     */
    public void updateLocation(double latitude, double longitude) {
        switch (SettingsStore.coordinateFormat) {
            case 0: {
                SettingsStore.coordinateFormat = 1;
                break;
            }

            case 1: {
                SettingsStore.coordinateFormat = 0;
                break;
            }
        }

        // The result is read as latitude at index 0 and longitude at index 1.
        String[] location = UnitFormatter.formatCoordinates(latitude, longitude, SettingsStore.coordinateFormat);
        this.locationView.setLatitude(location[0]);
        this.locationView.setLongitude(location[1]);
    }

    /**
     * Passes the Location and this view's Context to AppUtils; none of the view's own fields are
     * used.
     */
    public void shareLocation(Location location) {
        AppUtils.shareLocation(getContext(), location);
    }
}
