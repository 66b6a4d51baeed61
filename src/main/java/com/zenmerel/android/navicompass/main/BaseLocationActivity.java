package com.zenmerel.android.navicompass.main;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zenmerel.android.navicompass.NaviCompass;
import com.zenmerel.android.navicompass.ads.AdsActivity;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.PermissionUtils;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.services.SoundPlayer;
import com.zenmerel.android.navicompass.settings.SettingsStore;

/**
 * Shared location plumbing: starts and binds the location service, tracks GPS status, and shows
 * the status line.
 */
public abstract class BaseLocationActivity extends AdsActivity implements LocationService.LocationCallback {

    /**
     * Static, so every activity shares one service reference and it can outlive a destroyed
     * activity.
     */
    public static LocationService locationService;

    private ServiceConnection serviceConnection;
    public Intent serviceIntent;
    private boolean bound = false;

    private AlertDialog dialog;

    private void bindLocationService() {
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        // bound is set even if bindService fails; unbinding later may then throw.
        bound = true;
    }

    private void unbindLocationService() {
        unbindService(serviceConnection);
        bound = false;
    }

    public Intent getServiceIntent() {
        return serviceIntent;
    }


    /**
     * Dismisses the GPS dialog if it is shown.
     */
    protected void dismissDialog() {
        // The dialog is created lazily in showGpsDialog, so it may not exist yet.
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    //************ Methods *************

    /**
     * Starts the location service.
     */
    protected void startLocationService() {
        //if permissions are not granted, request them, but the location service won't serve the location updates
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this, 0);
            return;
        }

        //if gps is disabled, show gps dialog
        if (AppUtils.isGpsDisabled(this)) {
            showGpsDialog();
            return;
        }

        //if the service is already started, just return
        if (LocationService.locationReady) {
            // The service is already running; only the intent is refreshed so stopLocationService can
            // stop it.
            serviceIntent = ((NaviCompass) getApplication()).getServiceIntent();
        }
        //start the location updates service
        else {

            //get the service Intent
            serviceIntent = ((NaviCompass) getApplication()).getServiceIntent();
            startService(serviceIntent);

            //note that the service is active
            LocationService.locationReady = true;
        }
    }


    /**
     * Stops receiving location updates.
     */
    protected void stopLocationUpdates() {
        // Only clears the callback; the service keeps running in the background.
        if (LocationService.locationReady && locationService != null) {
            locationService.clearCallback();
        }
    }


    /**
     * Registers the location listener.
     */
    protected void registerLocationListener() {
        if (locationService == null) return;

        //register receiving location updates
        locationService.setCallback(this);
    }


    public void showGpsDialog() {

        //if permissions are not granted, request them and just return
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this, 0);
            return;
        }

        //if we are already waiting for the GPS signal, just return
        if (LocationService.mode == 2) return;

        // One dialog instance per activity is reused across calls.
        if (dialog == null) {
            dialog = AppUtils.createLocationSettingsDialog(this);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    public void onGpsEnabledChanged(boolean enabled) {
        // The shared flag is updated before any status message is set.
        LocationService.gpsEnabled = enabled;

        if (enabled) {
            //close gps dialog if it is shown
            dismissDialog();

            //show the waiting status if there is no location yet
            if (LocationService.lastLocation == null)
                setLocationStatus(2);

            //open the services
            if (!LocationService.locationReady) {
                // Only started when not already running; updateStatusAndBindService then binds it.
                startLocationService();

                //update the status and bind the location service
                updateStatusAndBindService();
            }
        } else {
            //clear reference to the last location
            LocationService.lastLocation = null;

            //he disabled his GPS so set the message to disabled
            setLocationStatus(1);

            //show the dialog for the user to enable it again
            showGpsDialog();
        }
    }

    //************ Overrides **************

    /**
     * Handles the result of the location permission request.
     *
     * @param permissionGranted flag to say if the permission was granted
     */
    protected void handleLocationPermissionResult(boolean permissionGranted) {
        // A denial does nothing here; MainActivity adds handling for it.
        if (permissionGranted) {
            //start the location service
            startLocationService();

            //update the status and bind the location service
            updateStatusAndBindService();
        }
    }

    /**
     * Updates the location status bar.
     *
     * @param gpsEnabled flag to say if GPS is enabled or disabled
     */
    protected void updateLocationStatus(boolean gpsEnabled) {

        //if we have received location update it does not make sense to handle this
        if (LocationService.lastLocation != null) return;

        //check if GPS is enabled or not and notify the user
        if (!gpsEnabled) {
            setLocationStatus(1);
        } else {
            //we may not have received location update yet so show this message
            LocationService.gpsEnabled = true;

            // GPS on but no fix yet, so status 2 (waiting), which disables map and tag actions.
            setLocationStatus(2);
        }
    }

    /**
     * Sets the state of the status message line.
     *
     * @param mode current status of the GPS
     */
    protected void setLocationStatus(int mode) {
        // Each activity calling this needs a status_message view.
        final TextView label = (TextView) findViewById(R.id.status_message);

        //current text to show (default is empty)
        String text = "";

        switch (mode) {
            case 1:
                //if gps is disabled
                text = "Location is disabled!";
                break;
            case 2:
                //waiting location updates from gps
                text = "Waiting for GPS signal...";
                break;
        }

        //update the LocationService mode
        LocationService.mode = mode;

        //update the status message line UI if the hosting Activity is the Main Activity
        if (this instanceof MainActivity)
            label.setText(text);

        //speak if needed
        if (text.isEmpty()) {
            // An empty text means status 0, a fix received, so the ready sound plays when voice is
            // enabled.
            if (SettingsStore.applicationVoice) {
                playSound(R.raw.gps_ready);
            }
        }
    }

    //************ Life-Cycle ***********

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unbinding without a bind would throw, hence the checks.
        if (bound && serviceConnection != null)
            unbindLocationService();

        if (this instanceof MainActivity)
            stopLocationService();

        //call super
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a waiting status changes to 0 on a fix; a disabled status stays set.
        switch (LocationService.mode) {
            case 1:
            case 0:
                break;
            default:
                setLocationStatus(0);
                break;
        }
    }

    @Override
    protected void onPause() {
        stopLocationUpdates();

        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Request 0 is location permission; other codes go to the default handler.
            if (grantResults.length > 0)
                handleLocationPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks permission and GPS, starts the service if needed, then binds in updateStatusAndBindService.
        startLocationService();

        //update the status and bind the location service
        updateStatusAndBindService();
    }


    /**
     * Checks whether the location can't be used yet and informs the user.
     *
     * @return true if the location can't be used
     */
    public boolean isLocationUnavailable() {
        //if we don't have access to the location, request it
        if (!PermissionUtils.hasLocationPermission(this)) {
            //request permissions
            PermissionUtils.requestLocationPermission(this, 0);
            // Same order as isMapUnavailable: permission, then waiting for a fix, then GPS off.
            return true;
        }

        //if there is no location and we are waiting for the gps signal, show no signal toast
        if (LocationService.lastLocation == null) {
            if (LocationService.mode == 2) {
                AppUtils.showToast(this, getString(R.string.no_gps_message));
                return true;
            }
        }

        //if gps is disabled, show gps dialog
        if (!LocationService.gpsEnabled) {
            showGpsDialog();
            setLocationStatus(1);
            return true;
        }

        return false;
    }

    /**
     * Clears the status message line.
     */
    protected void clearStatusMessage() {
        //update label
        ((TextView) findViewById(R.id.status_message)).setText("");
    }

    /**
     * Stops the location service when the main screen goes away.
     */
    protected void stopLocationService() {

        // Only the main screen owns the service lifetime; all shared state is reset so the next
        // start begins fresh.
        if (this instanceof MainActivity) {
            //if the location service is running, stop it
            if (LocationService.locationReady) {
                LocationService.locationReady = false;
                LocationService.locationUpdatesEnabled = false;
                LocationService.lastLocation = null;
                LocationService.mode = 0;
                LocationService.gpsEnabled = false;

                //stop the location service
                stopService(this.serviceIntent);
            }
        }
    }

    /**
     * Updates the location status and binds to the running location service.
     */
    protected void updateStatusAndBindService() {

        //if we don't have location permission no need to go further
        if (!PermissionUtils.hasLocationPermission(this)) return;

        //set gps status
        updateLocationStatus(!AppUtils.isGpsDisabled(this));

        //if the service is not working stop here
        if (!LocationService.locationReady) return;

        //drop the binding of an earlier resume before binding again
        if (bound) unbindLocationService();

        //get the service connection
        serviceConnection = new LocationServiceConnection(this);

        //bind the service
        bindLocationService();
    }


    /**
     * Plays a raw sound resource through the SoundPlayer service.
     */
    public void playSound(int resId) {
        final Intent intent = new Intent(this, SoundPlayer.class);
        intent.putExtra("data_sound", resId);
        startService(intent);
    }
}
