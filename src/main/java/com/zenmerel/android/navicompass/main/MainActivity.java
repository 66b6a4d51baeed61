package com.zenmerel.android.navicompass.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.fragments.BaseCompassFragment;
import com.zenmerel.android.navicompass.fragments.CompassFragment;
import com.zenmerel.android.navicompass.fragments.NavigatorFragment;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppState;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.ConnectivityReceiver;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.zenmerel.android.navicompass.helpers.PermissionUtils;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.map.MapActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsActivity;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.data.SaveCallback;
import com.zenmerel.android.navicompass.data.SavePhotoTask;
import com.zenmerel.android.navicompass.data.SavePlaceTask;
import com.zenmerel.android.navicompass.dialog.SavePlaceDialog;
import com.zenmerel.android.navicompass.widgets.bottombar.BottomBarHost;
import com.zenmerel.android.navicompass.widgets.bottombar.BottomBarMenuItem;
import com.zenmerel.android.navicompass.widgets.dataview.BaseDataView;
import com.zenmerel.android.navicompass.widgets.navigation.NavigationControlView;

/**
 * Main screen; hosts one compass or navigator fragment and defers location-dependent actions
 * through the numeric mode field until a fix arrives.
 */
public final class MainActivity extends SensorActivity
        implements
        BaseDataView.OnDataItemClickListener,
        ConnectivityReceiver.ConnectivityListener,
        BottomBarMenuItem.BottomBarItemListener,
        BottomBarHost,
        SavePlaceDialog.SavePlaceListener,
        SaveCallback,
        NavigationControlView.ControlListener {

    /**
     * Magnetic declination correction for the current location.
     */
    float declination = 0;

    /**
     * Currently shown fragment.
     */
    BaseCompassFragment currentFragment;

    /**
     * Compass fragment.
     */
    private CompassFragment compassFragment;

    /**
     * Navigation fragment.
     */
    private NavigatorFragment navigationFragment;

    /**
     * Pending action to run once the location is available.
     */
    int mode = 0;

    /**
     * Show no internet message flag.
     */
    boolean noInternetShown = false;

    /**
     * Flag to know if the camera Intent was already started.
     */
    private boolean cameraStarted = false;

    /**
     * Flag to know if the user switched to navigation mode.
     */
    private boolean navigationMode = false;

    /**
     * Flag to know if we are in the process of saving a place.
     */
    private boolean saving = false;

    /**
     * Name of the file of the current photo.
     */
    private String imageName;


    /**
     * Saves the last taken photo.
     */
    private void processPhoto() {

        //save the photo
        new SavePhotoTask(MainActivity.this, imageName, LocationService.lastLocation).execute();

        //update the camera view
        onLocationChanged(LocationService.lastLocation);
    }

    /**
     * Saves the current location with the time as a name.
     */
    private void savePlaceByTime() {
        // The name uses day, month, year, hour, minute and second, so two saves within the same
        // second get the same name.
        onPlaceSaved("place_" + TimeUtils.formatNow("ddMMyy_HHmmss"));
    }

    /**
     * Clears the status bar if no operation is in progress.
     */
    private void clearStatusIfIdle() {
        //clear location and time status
        if (LocationService.mode == 0)
            clearStatusMessage();
    }


    /**
     * Checks whether the map can't be shown yet and informs the user.
     *
     * @return true if the map can't be shown
     */
    public boolean isMapUnavailable() {
        // Request code 0 is the location permission; its result goes through
        // onRequestPermissionsResult to handleLocationPermissionResult.
        if (!PermissionUtils.hasLocationPermission(this)) {
            PermissionUtils.requestLocationPermission(this, 0);
            return true;
        }

        //if there is no location and we are waiting for the gps signal, show no signal toast
        if (LocationService.lastLocation == null) {
            // LocationService.mode 2 means waiting for a fix; with no location and any other
            // status the check falls through to the GPS and network tests.
            if (LocationService.mode == 2) {
                AppUtils.showToast(this, getString(R.string.no_gps_message));
                return true;
            }
        }

        //if gps is disabled, show gps dialog
        if (!LocationService.gpsEnabled) {
            showGpsDialog();
            return true;
        }

        // noInternetShown lets LocationChangedRunnable skip reopening the map offline once this
        // toast has been shown.
        if (!isOnline) {
            AppUtils.showToast(this, getString(R.string.no_internet_message));
            noInternetShown = true;
            return true;
        }

        return false;
    }


    /**
     * Starts the map activity.
     */
    public void showOnMap() {

        // Mode 1 marks a pending map request, resumed by LocationChangedRunnable or by
        // onConnectivityChanged once it clears.
        if (isMapUnavailable()) {
            mode = 1;
            return;
        } else {
            //make checks
            if (mode == 1) return;
        }

        //show the location in the map screen
        Bundle bundle = new Bundle();
        // The location may still be null here when the status is not "waiting" and GPS is enabled.
        bundle.putParcelable("location", LocationService.lastLocation);

        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtras(bundle);
        // CLEAR_TOP reuses an existing MapActivity in the task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }


    /**
     * Switches from the compass to the navigation fragment.
     */
    public void switchToNavigation() {
        // Only a switch from compass to navigator is handled here; changeCompassMode performs the
        // reverse switch.
        if (navigationMode) return;

        // Mode 3 marks a pending navigation switch, run by LocationChangedRunnable once a location
        // arrives.
        if (isLocationUnavailable()) {
            mode = 3;
            return;
        } else {
            //make checks
            if (mode == 3) return;
        }

        //switch the fragments
        if (currentFragment instanceof CompassFragment) {

            //cancel listeners
            CompassSensor.listening = false;
            // Listening and location updates are switched off before the fragment swap;
            // SensorRunnable drops rotation events while listening is false.
            LocationService.locationUpdatesEnabled = false;

            //switch mode
            navigationMode = true;

            //switch the fragments
            currentFragment = navigationFragment;
            // currentFragment is reassigned before the commit, so callbacks delivered in between
            // already reach the navigator.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment, navigationFragment);
            transaction.commit();
        }
    }


    /**
     * Opens the settings Activity.
     */
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Route recording only shows the buy-pro dialog in this build.
     */
    public void showBuyProRouteDialog() {
        showMessageOnce(getString(R.string.dialog_buy_pro_route_message));
    }

    /**
     * Sets the mode to zero.
     */
    public void resetMode() {
        // Mode 0 means no pending action.
        mode = 0;
    }


    /**
     * Saves the current place, either directly with a time-based name or through the save-place
     * dialog.
     */
    public void tagLocation() {
        //prevent double click
        if (saving) return;

        // Mode 4 marks a pending tag, resumed after a location fix or after the storage permission
        // result.
        if (isLocationUnavailable()) {
            mode = 4;
            return;
        } else {
            //make checks
            if (mode == 4) return;
        }

        // Only the direct save sets saving; onSaveFinished clears it on code 0, so the dialog path
        // does not block repeated taps.
        if (!SettingsStore.placeSaveDialog) {
            saving = true;
            //save the place using time as name
            savePlaceByTime();
        } else {
            //show save place dialog
            AppUtils.showSavePlaceDialog(MainActivity.this);
        }
    }


    /**
     * Changes the compass mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void changeCompassMode() {

        //change compass type
        if (currentFragment instanceof CompassFragment) {

            //update the compass
            ((CompassFragment) currentFragment).setCompassMode(SettingsStore.compassType);

            //save new value
            SettingsStore.saveIntPreference(MainActivity.this, "compass_type", SettingsStore.compassType);

        } else if (currentFragment instanceof NavigatorFragment) {

            //cancel listeners
            CompassSensor.listening = false;
            // Same teardown as in switchToNavigation, here for the switch back to the compass
            // fragment.
            LocationService.locationUpdatesEnabled = false;

            //switch mode
            navigationMode = false;

            //switch the fragments
            currentFragment = compassFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment, compassFragment);
            transaction.commit();
        }
    }


    /**
     * Open the camera application.
     */
    public void openCamera() {

        // Mode 5 marks a pending photo and is also kept while the storage permission request is
        // open.
        if (isLocationUnavailable()) {
            mode = 5;
            return;
        } else {
            //make checks
            if (mode == 5) return;
        }

        //if permissions are not granted, request them
        if (!PermissionUtils.hasStoragePermission(this)) {
            // Request code 1 is the storage permission, handled in onRequestPermissionsResult.
            PermissionUtils.requestStoragePermission(this, 1);
            // Mode stays 5 so the permission result or the next location update retries the
            // camera.
            mode = 5;
            return;
        }

        //wait activity results
        cameraStarted = true;

        //take photo and get the name of the file
        imageName = PhotoUtils.takePhoto(this);
    }


    /**
     * Navigation control events are ignored unless the navigator fragment is shown.
     */
    @Override
    public void onControlClicked(int controlId) {
        //make checks
        if (!(currentFragment instanceof NavigatorFragment)) return;


        //deliver the event to the navigator fragment
        ((NavigatorFragment) currentFragment).onControlClick(controlId);
    }

    /**
     * Code 0 means a place was saved and code 2 a photo; other codes show nothing, and saving
     * stays set unless the code is 0.
     */
    @Override
    public void onSaveFinished(int code) {

        // A failed place save never clears saving, which keeps tagLocation blocked.
        switch (code) {
            case 0:
                AppUtils.showToast(MainActivity.this, getString(R.string.message_location_saved));
                saving = false;
                break;
            case 2:
                AppUtils.showToast(MainActivity.this, getString(R.string.message_photo_saved));
                break;
        }
    }

    /**
     * Called with the location permission result; a denial also drops any pending action.
     */
    @Override
    protected void handleLocationPermissionResult(boolean granted) {
        super.handleLocationPermissionResult(granted);

        if (!granted) {
            updateLocationStatus(false);
            resetMode();
        }
    }

    /**
     * Request 0 is the camera app result; a result with request 1 goes to the current fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //the user took a photo
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // cameraStarted is cleared on either outcome so state saved later no longer carries
            // the photo name.
            cameraStarted = false;
            processPhoto();
        } else if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            cameraStarted = false;
        }
        //pass the result to the current fragment
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only successful request-1 results reach the fragment; cancelled ones fall to the
            // super call.
            currentFragment.handleActivityResult(requestCode, resultCode, intent);
        }
        //in other case pass the call to the super method
        else super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Any back handling happens before the default back navigation: show a loaded interstitial.
        showInterstitialAd();

        super.onBackPressed();
    }

    /**
     * Routes each bottom bar button to its action; unknown ids are ignored.
     */
    @Override
    public void onBottomBarItemPressed(View menuItem) {

        //handle menu buttons
        switch (menuItem.getId()) {
            case R.id.menu_item_camera:
                openCamera();
                break;
            case R.id.menu_item_change_mode:
                changeCompassMode();
                break;
            case R.id.menu_item_navigate:
                switchToNavigation();
                break;
            case R.id.menu_item_show_on_map:
                showOnMap();
                break;
            case R.id.menu_item_settings:
                openSettings();
                break;
            case R.id.menu_item_tag:
                tagLocation();
                break;
            case R.id.menu_item_record_route:
                showBuyProRouteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The compass fragment is attached at startup, or the navigator when navigation mode is
     * restored from saved state.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate creates the compass sensor before the fragments are built here.
        super.onCreate(savedInstanceState);

        //set state
        AppState.state = 1;

        //attach the compass handler
        compassFragment = new CompassFragment();

        //attach the navigation handler
        navigationFragment = new NavigatorFragment();

        //set the compass to prevent null error
        currentFragment = compassFragment;

        //get previous status
        if (savedInstanceState != null) {

            //get information about camera
            cameraStarted = savedInstanceState.getBoolean("camera_started");
            // The navigation flag and photo name are only saved while the camera was open, so they
            // are only read back then.
            if (cameraStarted) {
                //get the navigation mode status
                navigationMode = savedInstanceState.getBoolean("navigation_mode");
                //get the name of the photo
                imageName = savedInstanceState.getString("image_name");
            }
        }
        if (navigationMode) currentFragment = navigationFragment;

        //set the fragment of the Activity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops a fragment that the manager restored from saved state, so only this one
        // is shown.
        transaction.replace(R.id.main_fragment, currentFragment);

        //apply the changes
        transaction.commit();
    }

    /**
     * Location callbacks may arrive off the UI thread, so the fragment update is posted to it.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        //update data in the cameraView
        runOnUiThread(new LocationChangedRunnable(this, location));
    }


    /**
     * This override replaces the superclass one, so request 0 is handled here directly as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array (a cancelled request) is ignored.
        if (requestCode == 0) {
            if (grantResults.length > 0)
                handleLocationPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //get services depending on the current mode
                    if (mode == 4) {
                        resetMode();
                        tagLocation();
                    } else if (mode == 5) {
                        // The camera is retried only with GPS on; otherwise mode stays 5 for the
                        // next location update.
                        if (LocationService.gpsEnabled) {
                            resetMode();
                            openCamera();
                        }
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    resetMode();
                }
            }
        }
    }

    /**
     * Runs after the superclass resume, which has already set the GPS status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //clear location and time status if no operation is in progress
        clearStatusIfIdle();
    }

    /**
     * Saved only while the camera app is open, so the photo can still be processed after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //keep information if in the meantime the user tries to rotate the screen or something
        if (cameraStarted) {
            outState.putBoolean("camera_started", true);

            //keep mode status
            outState.putBoolean("navigation_mode", navigationMode);

            //keep name of the photo
            outState.putString("image_name", imageName);
        }

        //call super
        super.onSaveInstanceState(outState);
    }

    /**
     * Sensor events are posted to the UI thread before they reach the fragment.
     */
    @Override
    public void onAzimuthChanged(float azimuth) {
        runOnUiThread(new SensorRunnable(this, azimuth));
    }


    @Override
    public void onDataItemClick(int whichSensor) {
        currentFragment.onSensorItemClicked(whichSensor);
    }


    /**
     * Regaining the network resumes a pending map request (mode 1).
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        if (connected) {
            //check the mode and open the services
            if (mode == 1) {
                resetMode();
                showOnMap();
            }
        }
    }

    /**
     * The value handed in is formatted as a magnetic field reading, not used as an angle.
     */
    @Override
    public void onFieldStrengthChanged(float fieldStrength) {
        runOnUiThread(new AzimuthRunnable(this, fieldStrength));
    }

    @Override
    public void onCompassAccuracyChanged(int accuracy) {
        currentFragment.setDialogMessage(accuracy);
    }


    /**
     * With azimuthMode 1 the field holds the declination for the location; otherwise it is reset to
     * 0, the value given to onRotationChanged.
     */
    void updateDeclination(Location location) {
        //apply the magnetic declination
        if (SettingsStore.azimuthMode == 1) {
            declination = MapUtils.getMagneticDeclination(location);
        }
        //no declination
        else if (declination != 0) {
            declination = 0;
        }
    }

    /**
     * Uses the last known location, which may be null.
     */
    @Override
    public void onPlaceSaved(String description) {
        new SavePlaceTask(MainActivity.this, description, LocationService.lastLocation).execute();
    }

    /**
     * The superclass updates the shared GPS state first, then the fragment reacts.
     */
    @Override
    public void onGpsEnabledChanged(boolean enabled) {
        super.onGpsEnabledChanged(enabled);

        //update the camera fragment
        currentFragment.onGpsStateChanged(enabled);
    }
}
