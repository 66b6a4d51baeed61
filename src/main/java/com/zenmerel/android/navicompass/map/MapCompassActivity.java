package com.zenmerel.android.navicompass.map;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.fab.MapFloatingButton;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Rotates the map camera to follow the compass while the compass mode is on, and locks screen
 * orientation so the stored rotation offset stays valid.
 */
public abstract class MapCompassActivity extends BaseMapActivity implements CompassSensor.CompassListener {
    // position
    private boolean        compassEnabled = false;
    private boolean        autoFollow = true;
    private boolean        paused = true;
    private float          lastBearing = 0.f;
    private int       lockedRotation = Surface.ROTATION_0;
    // sensors
    private CompassSensor compassSensor;
    // user interface
    private LinearLayout   verticalGrid;
    private LinearLayout   horizontalGrid;
    private MapFloatingButton compassButton;

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap map) {
        super.onMapReady(map);
        createCompass();
    }

    @Override
    public void onAzimuthChanged(float azimuth) {
        // paused is set by onPause, onResume and window focus changes, so updates also stop while
        // a dialog holds focus.
        if (paused || !autoFollow) {
            // activity is not in the foreground, no camera updates
            return;
        }
        // Changes under one degree are dropped; lastBearing is reset to 0 on every compass start,
        // so the first reading is dropped only when it lies within one degree of 0.
        if (Math.abs(azimuth - lastBearing) < 1.f) {
            // update not big enough to bother the user
            return;
        }
        lastBearing = azimuth;
        // current camera target
        LatLng center = map.getCameraPosition().target;
        // camera orientation is based on the device rotation read once when the compass starts
        float direction = lockedRotation + azimuth;
        if (SettingsStore.azimuthMode == 1) {
            // correct the magnetic pole bearing change if needed
            Location location = new Location("");
            location.setLatitude(center.latitude);
            location.setLongitude(center.longitude);
            location.setTime(System.currentTimeMillis());
            direction += MapUtils.getMagneticDeclination(location);
        }
        // Clearing autoFollow lets only one camera move through; further azimuth updates are
        // ignored until onCameraIdle sets autoFollow back to true.
        autoFollow = false;
        moveCamera(direction, center);
    }

    @Override
    public void onCompassAccuracyChanged(int accuracy) { }

    @Override
    public void onFieldStrengthChanged(float fieldStrength) { }

    @Override
    protected void goHome() {
        // stop camera updates from the compass
        autoFollow = false;
        super.goHome();
    }

    @Override
    protected void bindFloatingButtons() {
        super.bindFloatingButtons();
        compassButton.setOnClickListener(this);
    }

// compass logic
    private void stopCompass() {
        if (compassSensor != null) {
            // Rotation is unlocked before the sensor stops; the lock only makes sense while
            // lockedRotation is used.
            setOrientationLock(false);          // enables device rotation
            setGridVisible(false);              // hide compass grid
            compassSensor.stop();
        }
    }

    private void startCompass() {
        if (compassSensor != null) {
            setOrientationLock(true);           // disables device rotation
            setGridVisible(true);               // show compass grid
            // Read after the orientation lock is requested so the stored rotation matches the
            // orientation the screen is held in.
            lockedRotation = getDeviceRotation(); // lock current device rotation
            compassSensor.start();              // resume compass updates
            // Resetting lastBearing makes the next reading be compared with 0 instead of a bearing
            // left from the previous session.
            lastBearing = 0.f;
        }
    }

    private int getDeviceRotation() {
        // device rotation in degrees
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return AppUtils.getRotationDegrees(display.getRotation());
    }

    private void createCompass() {
        // compass
        compassSensor = new CompassSensor(this);
        compassSensor.initSensorManager();
    }

    private void toggleCompass() {
        // change compass grid visibility
        boolean newState = !compassEnabled;
        compassButton.setActive(newState);
        if (newState) {
            startCompass();
            compassEnabled = true;
        }
        else {
            stopCompass();
            compassEnabled = false;
        }
    }

// interface
    private void updateGridColor() {
        int color = getResources().getColor(R.color.colorGridLight);
        int mapType = SettingsStore.mapType;
        // Map types 1 and 3 get the dark grid color, all others the light one.
        if (mapType == 1 || mapType == 3) {
            // dark grid color for these map types
            color = getResources().getColor(R.color.colorGridDark);
        }
        // change grid color
        verticalGrid.setBackgroundColor(color);
        horizontalGrid.setBackgroundColor(color);
    }

    /**
     * The lock picks plain portrait or landscape from the current configuration, so reverse
     * orientations are not preserved.
     */
    private void setOrientationLock(boolean locked) {
        if (locked) {
            // disable rotation of the device
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else {
            // enable autorotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void setGridVisible(boolean value) {
        if (value) {
            // grid visibility and color
            updateGridColor();
        }
        // INVISIBLE keeps the grid's layout space when hidden.
        int gridState = value ? View.VISIBLE : View.INVISIBLE;
        // modify compass grid visibility
        verticalGrid.setVisibility(gridState);
        horizontalGrid.setVisibility(gridState);
    }
// end interface

    @Override
    public void showLayers() {
        super.showLayers();
        // choose between light & dark color if needed
        if (compassEnabled) {
            updateGridColor();
        }
    }

    @Override
    public void onCameraIdle() {
        super.onCameraIdle();
        // re-enable automatic updates
        if (!autoFollow) {
            autoFollow = true;
        }
    }

// events & overrides
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_compass) {
            toggleCompass();
        }
        else {
            super.onClick(view);
        }
    }

// activity lifecycle
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // compass elements
        verticalGrid = (LinearLayout) findViewById(R.id.grid_vertical);
        horizontalGrid = (LinearLayout) findViewById(R.id.grid_horizontal);
        compassButton = (MapFloatingButton) findViewById(R.id.fab_compass);
        // load compass state
        if (savedState != null) {
            // Only the flag is restored; onResume restarts the sensor when it is true.
            compassEnabled = savedState.getBoolean("compass_enabled", false);
        }
    }

    @Override
    public void onPause() {
        // Set before stopping so any late azimuth callback is ignored.
        paused = true;
        if (compassEnabled) {
            // pause compass updates
            stopCompass();
        }
        // Compass is stopped before the superclass pause runs.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (compassEnabled) {
            // resume compass updates
            startCompass();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // compass
        state.putBoolean("compass_enabled", compassEnabled);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        paused = !focused;
    }

    @SuppressWarnings("SameParameterValue")
    private void moveCamera(float bearing, LatLng center) {
        // move camera in the direction of current compass value
        float zoom = map.getCameraPosition().zoom;
        float tilt = map.getCameraPosition().tilt;
        // setup new camera position
        CameraPosition position = new CameraPosition(center, zoom, tilt, bearing);
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position), 800, null);
    }
// end events
}
