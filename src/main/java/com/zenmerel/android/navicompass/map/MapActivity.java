package com.zenmerel.android.navicompass.map;

import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.zenmerel.android.navicompass.animation.SlideAnimator;
import com.zenmerel.android.navicompass.backup.CacheHelper;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.dataview.MapDataView;
import com.zenmerel.android.navicompass.widgets.fab.MapFloatingButton;
import com.zenmerel.android.navicompass.widgets.menu.MapMenuBar;
import com.zenmerel.android.navicompass.widgets.menu.MapMenuItem;
import com.google.android.gms.maps.model.LatLng;

/**
 * Business logic of the location map - cached markers, cached
 * distance line points for the distance tool, gps location,
 * gps and internet availability
 */
public final class MapActivity extends
        MapDataActivity implements MapMenuItem.MenuBarItemListener {
    /**
     * Overlay animator for controller for info and menu overlays
     */
    private SlideAnimator overlayController;
    /**
     * Distance line toggle button
     */
    private MapFloatingButton measureButton;

    /**
     * My location data info toggle button
     */
    private MapFloatingButton infoButton;
    /**
     * View for rendering the location information
     */
    private MapDataView dataView;
    /**
     * Menu bar with actions for the selected marker
     */
    private MapMenuBar menuBar;
    /**
     * Flag indicating whether the info panel is visible
     */
    private boolean infoVisible = false;
    /**
     * Flag indicating whether the menu bar is visible
     */
    private boolean menuBarVisible = false;

    /**
     * Sets the last known location and shows its data
     */
    private void loadLastLocation() {
        // The fragment is refreshed with the service's newest fix before the data view formats it.
        mapFragment.setLastLocation(LocationService.lastLocation);
        showLocationData();
    }

    /**
     * Hides the menu bar and sets its visibility flag
     */
    private void hideMenuBar() {
        // The visibility flag guards the slide-out, so the animation doesn't run twice on a panel
        // that is already hidden.
        if (menuBar != null && menuBarVisible) {
            menuBarVisible = false;
            overlayController.slideOutLeft(menuBar);
        }
    }

    /**
     * Handles user taps on the map; sets the first and second tap locations and draws the distance line
     * @param location : the geo location
     * @return whether both distance points were already set
     */
    private boolean handleMapTap(LatLng location) {
        // The first tap sets the start point, the second sets the end point and draws the line,
        // and a third tap returns true so the caller can start over.
        if (mapFragment.getTapLocation() == null) {
            mapFragment.setTapLocation(location);
            com.google.android.gms.maps.model.Marker marker =
                    MapUtils.addDistanceMarker(this, map, location);
            mapFragment.setFirstPointMarker(marker);
            return false;
        } else if (mapFragment.getSecondTapLocation() == null) {
            mapFragment.setSecondTapLocation(location);
            com.google.android.gms.maps.model.Marker marker =
                    MapUtils.addDistanceMarker(this, map, location);
            mapFragment.setSecondPointMarker(marker);
            MapUtils.drawDistanceLine(this, mapFragment, map, false);
            return false;
        }
        return true;
    }

    /**
     * Formats the last known location and shows it in the data view
     */
    private void showLocationData() {
        Location location = mapFragment.getLastLocation();
        // Nothing is shown until a location exists, so the data view keeps its previous values.
        if (location == null) {
            return;
        }
        // The first two entries of the result are the latitude and longitude strings.
        String [] coordinates = UnitFormatter.formatCoordinates(location.getLatitude(),
                location.getLongitude(), SettingsStore.coordinateFormat);
        String altitude = UnitFormatter.formatAltitude(location.getAltitude(), SettingsStore.altitudeUnit);
        String speed =
                UnitFormatter.formatSpeed(location.getSpeed(), SettingsStore.speedUnit);
        String address = LocationService.getAddressFromLocation(this,
                            location.getLatitude(),
                            location.getLongitude());
        showLocationInfo(coordinates[0],
                coordinates[1],
                altitude, speed, address);
    }

    /**
     * Shows the menu bar if not already shown; sets its visibility flag
     */
    private void showMenuBar() {
        // The flag is set before the animation starts, so repeated selections don't slide the bar
        // in again.
        if (menuBar != null && !menuBarVisible) {
            menuBarVisible = true;
            overlayController.slideInFromLeft(menuBar);
        }
    }

    @Override
    public void showLayers() {
        super.showLayers();
        // Changing the map type can hide the distance overlay, so it is redrawn while measuring.
        if (mapFragment.isMeasuring()) {
            mapFragment.refreshDistanceLine(map);
        }
    }

    @Override
    protected void hidePhotoMarkers() {
        super.hidePhotoMarkers();
        // A selection of -1 also hides the bar, because there is no selected marker left for its
        // actions to act on.
        int mode = MapUtils.getMarkerType(mapFragment.getSelectedMarker());
        if (mode == 1 || mode == -1) {
            hideMenuBar();
        }
    }

    @Override
    protected void hidePlaceMarkers() {
        super.hidePlaceMarkers();
        int mode = MapUtils.getMarkerType(mapFragment.getSelectedMarker());
        if (mode == 0 || mode == -1) {
            hideMenuBar();
        }
    }

    @Override
    protected void showMarkerMenu() {
        showMenuBar();
    }

    @Override
    protected void bindFloatingButtons() {
        super.bindFloatingButtons();
        FloatingActionButton backupButton = (FloatingActionButton) findViewById(
                R.id.fab_backup);
        infoButton.setOnClickListener(this);
        measureButton.setOnClickListener(this);
        backupButton.setOnClickListener(this);
    }

    /**
     * Toggles the distance measuring mode and the measure button state;
     * clears the distance line when measuring is turned off
     */
    public void toggleMeasuring() {
        boolean measuring = mapFragment.isMeasuring();
        // The button is given the new state, which is the opposite of the old flag.
        measureButton.setActive(!measuring);
        if (!measuring) {
            mapFragment.setMeasuring(true);
        } else {
            mapFragment.setMeasuring(false);
            mapFragment.clearDistanceLine();
        }
    }

    /**
     * Toggles the my location data panel; sets the infoVisible flag
     */
    public void toggleInfoPanel() {
        // When the GPS dialog is shown instead of the panel, the button goes back off with it.
        infoButton.setActive(!infoVisible);
        if (infoVisible) {
            overlayController.slideOutUp(dataView);
            infoVisible = false;
        } else if (!LocationService.gpsEnabled){
            infoButton.setActive(false);
            showGpsDialog();
        } else {
            overlayController.slideInFromTop(dataView);
            infoVisible = true;
        }
    }

    @Override
    public void onMapClick(LatLng location) {
        // Tapping the map clears the selection in the same -1 form that restoreSelection treats as
        // empty.
        mapFragment.setSelectedMarker(null);
        mapFragment.setSelectedType(-1);
        mapFragment.setSelectedId(-1);
        if (menuBarVisible) {
            hideMenuBar();
        }
        // The distance line is cleared only after both points exist and a third tap arrives, so that
        // tap is used up by the reset and does not become a new first point.
        if (mapFragment.isMeasuring() && handleMapTap(location)) {
            mapFragment.clearDistanceLine();
        }
    }

    @Override
    public void onCameraIdle() {
        super.onCameraIdle();
        com.google.android.gms.maps.model.Marker marker = mapFragment.getSelectedMarker();
        // After a redraw, the menu bar is hidden if its marker is gone from both caches.
        if (marker == null && menuBarVisible) {
            hideMenuBar();
        } else if (!mapFragment.containsMarker(marker) && menuBarVisible) {
            hideMenuBar();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialAd();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_info:
                toggleInfoPanel();
                break;
            case R.id.fab_measure:
                toggleMeasuring();
                break;
            case R.id.fab_backup:
                showBackupRestore();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataView = (MapDataView) findViewById(R.id.data_view);
        menuBar = (MapMenuBar) findViewById(R.id.map_menu_bar);
        measureButton = (MapFloatingButton) findViewById(R.id.fab_measure);
        infoButton = (MapFloatingButton) findViewById(R.id.fab_info);
        loadLastLocation();
        overlayController = new SlideAnimator();
    }

    @Override
    public void onDestroy() {
        CacheHelper.clearCache(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        showLocationData();
    }

    @Override
    public void onMenuBarItemPressed(View view) {
        switch (view.getId()) {
            case R.id.map_menu_item_export:
                exportSelectedMarker();
                break;
            case R.id.map_menu_item_rename:
                showRenameDialog();
                break;
            case R.id.map_menu_item_share:
                shareSelectedMarker();
                break;
            case R.id.map_menu_item_delete:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // The fragment is retained, so its flags survive recreation, but the new buttons start
        // inactive and must be re-synced from those flags.
        if (mapFragment.isMeasuring()) {
            measureButton.setActive(true);
        }
        if (mapFragment.isPlacesShown()) {
            placeButton.setActive(true);
        }
        if (mapFragment.isPhotosShown()) {
            photoButton.setActive(true);
        }
        infoVisible = savedInstanceState.getBoolean("info_visible");
        menuBarVisible = savedInstanceState.getBoolean("menu_bar_visible");
        if (infoVisible) {
            // Each flag is cleared before its toggle is called, so the toggle sees the panel as
            // hidden and slides it back in.
            infoVisible = false;
            toggleInfoPanel();
        }
        if (menuBarVisible) {
            menuBarVisible = false;
            showMenuBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean("info_visible", infoVisible);
        out.putBoolean("menu_bar_visible", menuBarVisible);
    }

    /**
     * Shows the location detail toolbar
     *
     * @param latitude  : the latitude of the gps location
     * @param longitude : the longitude of the gps location
     * @param altitude  : the altitude of the gps location
     * @param speed     : the speed of the gps location
     * @param address   : the address of the gps location
     */
    private void showLocationInfo(String latitude, String longitude,
                                  String altitude, String speed, String address) {
        dataView.setLatitude(latitude);
        dataView.setLongitude(longitude);
        dataView.setAddress(altitude);
        dataView.setAltitude(altitude);
        dataView.setSpeed(speed);
        dataView.setAddress(address);
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Unlike the base class, this always returns false, so the map's default click behaviour
        // also runs.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        mapFragment.setSelectedMarker(marker);
        int markerType = MapUtils.getMarkerType(marker);
        int dataId = MapUtils.getMarkerId(marker);
        mapFragment.setSelectedType(markerType);
        mapFragment.setSelectedId(dataId);
        // Type 2 markers are the distance points, which have no menu actions.
        if (markerType != 2) {
            showMenuBar();
        }
        return false;
    }

    @Override
    public void onValuesChanged(int type, int value) {
        super.onValuesChanged(type, value);
        hideMenuBar();
    }

    @Override
    public void onGpsEnabledChanged(boolean hasGps) {
        super.onGpsEnabledChanged(hasGps);
        // When GPS is lost a shown info panel is hidden; the base class shows the GPS dialog.
        if (!hasGps && infoVisible) {
            toggleInfoPanel();
        }
    }
}
