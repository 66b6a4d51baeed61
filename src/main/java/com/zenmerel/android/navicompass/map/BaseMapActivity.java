/*
 * Base activity for map screens that keeps map data in a retained MapFragment, wires the GoogleMap
 * callbacks and turns the place and photo marker layers on and off. onCreate finds the fragments
 * and asks for the map; onMapReady sets up the map and either moves the camera to the last
 * location or calls onCameraIdle to redraw cached markers. onCameraIdle redraws the shown layers
 * and then restores the stored selection, where type 0 means a place, 1 a photo and -1 none. Layer
 * toggles use the shared busy flag: when data is missing, taskFragment loads it, and
 * onPlacesLoaded clears busy and draws the markers.
 */
package com.zenmerel.android.navicompass.map;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenmerel.android.navicompass.data.PlacesLoadedListener;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.ConnectivityReceiver;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.zenmerel.android.navicompass.helpers.PermissionUtils;
import com.zenmerel.android.navicompass.main.BaseLocationActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.fab.MapFloatingButton;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for all map activities
 */
public abstract class BaseMapActivity extends BaseLocationActivity implements OnMapReadyCallback,
        com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerClickListener,
        PlacesLoadedListener, com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        com.google.android.gms.maps.GoogleMap.OnInfoWindowLongClickListener,
        ConnectivityReceiver.ConnectivityListener, com.google.android.gms.maps.GoogleMap.OnCameraIdleListener, View.OnClickListener {
    /**
     * Map fragment used for caching marker information
     */
    public MapFragment mapFragment;
    /**
     * Task fragment used for performing background tasks
     */
    public MapTaskFragment taskFragment;
    /**
     * Google map reference used for rendering location
     */
    public com.google.android.gms.maps.GoogleMap map;
    /**
     * Place markers visibility button
     */
    public MapFloatingButton placeButton;
    /**
     * Photo markers visibility button
     */
    public MapFloatingButton photoButton;
    /**
     * Global flag indicating activity recreation
     */
    public boolean restored = false;
    /**
     * Global flag indicating busy task state
     */
    public boolean busy = false;
    /**
     * Dialog shown while there is no internet connection
     */
    private AlertDialog noInternetDialog;

    /**
     * Reads the location from the intent extras
     */
    private void readIntentLocation() {
        // Without extras the fragment keeps its current location; a missing "location" key stores
        // null over it.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        Location location = extras.getParcelable(
                "location");
        mapFragment.setLastLocation(location);
    }

    /**
     * Reset selected marker information
     */
    private void resetMarkerSelection() {
        // -1 in both id and type is the no-selection state that restoreSelection checks for before
        // searching the marker caches.
        mapFragment.setSelectedId(-1);
        mapFragment.setSelectedType(-1);
    }

    /**
     * Cycles the map type
     */
    public void showLayers() {
        MapUtils.cycleMapType(this, map);
    }

    /**
     * Moves the map camera to current location
     */
    protected void goHome() {
        // Reads the static last fix shared through LocationService; before the first fix the
        // button does nothing.
        Location location = LocationService.lastLocation;
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(),
                LocationService.lastLocation.getLongitude());
        MapUtils.moveCameraTo(map, latLng);
    }

    /**
     * Hides all photo marker and mandatory clears their caches
     */
    protected void hidePhotoMarkers() {
        // The photo marker cache stays null until markers are added the first time, so then
        // nothing is hidden and no toast appears.
        LinkedHashMap<Integer, com.google.android.gms.maps.model.Marker> markers = mapFragment.getPhotoMarkers();
        if (markers == null) {
            return;
        }
        for (Map.Entry<Integer, com.google.android.gms.maps.model.Marker> marker : markers.entrySet()) {
            // Each marker key must also be a key in the photos map, otherwise
            // getPhoto returns null and this line throws.
            mapFragment.getPhoto(marker.getKey()).setSelected(false);
            marker.getValue().remove();
        }
        // Clearing after the loop, rather than removing entries inside it, avoids changing the map
        // while its entry set is being iterated.
        markers.clear();
        mapFragment.setPhotosShown(false);
        // Only a selected photo (type 1) is cleared; a selected place keeps its stored selection.
        if (mapFragment.getSelectedType() == 1) {
            resetMarkerSelection();
        }
        AppUtils.showToast(this,
                getString(R.string.message_photos_hidden));
    }

    /**
     * Hides all place marker and mandatory clears their caches
     */
    protected void hidePlaceMarkers() {
        LinkedHashMap<Integer, com.google.android.gms.maps.model.Marker> markers = mapFragment.getPlaceMarkers();
        if (markers == null) {
            return;
        }
        for (Map.Entry<Integer, com.google.android.gms.maps.model.Marker> marker : markers.entrySet()) {
            // Each place marker key must also be a key in the places map, or getPlace returns null
            // here.
            mapFragment.getPlace(marker.getKey()).setSelected(false);
            marker.getValue().remove();
        }
        markers.clear();
        mapFragment.setPlacesShown(false);
        // Only a selected place (type 0) is cleared, mirroring hidePhotoMarkers.
        if (mapFragment.getSelectedType() == 0) {
            resetMarkerSelection();
        }
        AppUtils.showToast(this,
                getString(R.string.message_places_hidden));
    }

    /**
     * Shows the proper marker menu
     */
    protected abstract void showMarkerMenu();

    /**
     * Restores the last selection from saved position and mode
     */
    protected void restoreSelection() {
        // Below zoom 10 the stored type and id are left untouched, so the next camera idle at a
        // closer zoom tries again.
        if (!MapUtils.isZoomAtLeast(map, 10.0f)) {
            return;
        }
        int mode = mapFragment.getSelectedType();
        int position = mapFragment.getSelectedId();
        if (mode == -1 || position == -1) {
            return;
        }
        // Markers are matched by the id MapUtils reads from each marker, not by the cache key;
        // when no marker matches, nothing is selected and no menu is shown.
        if (mode == 0) {
            LinkedHashMap<Integer, com.google.android.gms.maps.model.Marker> markers = mapFragment
                    .getPlaceMarkers();
            for (Map.Entry<Integer, com.google.android.gms.maps.model.Marker> marker : markers.entrySet()) {
                com.google.android.gms.maps.model.Marker value = marker.getValue();
                if (position == MapUtils.getMarkerId(value)) {
                    mapFragment.setSelectedMarker(value);
                    value.showInfoWindow();
                    showMarkerMenu();
                    break;
                }
            }
        } else if (mode == 1) {
            LinkedHashMap<Integer, com.google.android.gms.maps.model.Marker> markers = mapFragment
                    .getPhotoMarkers();
            for (Map.Entry<Integer, com.google.android.gms.maps.model.Marker> marker : markers.entrySet()) {
                com.google.android.gms.maps.model.Marker value = marker.getValue();
                if (MapUtils.getMarkerId(value) == position) {
                    mapFragment.setSelectedMarker(value);
                    value.showInfoWindow();
                    showMarkerMenu();
                    break;
                }
            }
        }
    }

    /**
     * Sets up the click listeners of the floating buttons
     */
    protected void bindFloatingButtons() {
        // placeButton and photoButton are found in onCreate, so this must run after it; onStart
        // calls it on every start. All five buttons send their clicks to onClick.
        FloatingActionButton routeButton = (FloatingActionButton) findViewById(R.id.fab_route_markers);
        FloatingActionButton layerButton = (FloatingActionButton) findViewById(R.id.fab_layers);
        FloatingActionButton homeButton = (FloatingActionButton) findViewById(R.id.fab_home);
        routeButton.setOnClickListener(this);
        placeButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    /**
     * Shows photo markers
     */
    protected void showPhotoMarkers() {
        LinkedHashMap<Integer, Photo> photos = mapFragment
                .getPhotos();
        // With no photos yet an async load starts and busy stays true until onPlacesLoaded clears
        // it.
        if (photos == null || photos.isEmpty()) {
            taskFragment.loadPhotos();
        } else {
            MapUtils.updatePhotoMarkers(this, mapFragment, map);
            // The button reads its state back from the fragment after the update instead of being
            // set to true directly.
            photoButton.setActive(mapFragment.isPhotosShown());
            busy = false;
        }
    }

    /**
     * Shows place markers
     */
    protected void showPlaceMarkers() {
        LinkedHashMap<Integer, Place> places = mapFragment.getPlaces();
        if (places == null || places.isEmpty()) {
            taskFragment.loadPlaces();
        } else {
            MapUtils.updatePlaceMarkers(this, mapFragment, map);
            placeButton.setActive(mapFragment.isPlacesShown());
            busy = false;
        }
    }

    /**
     * Toggles the visibility of all photo markers
     */
    public void togglePhotoMarkers() {
        // busy is shared by both layers: if photos are loading, a tap on either toggle is ignored
        // until onPlacesLoaded sets busy to false.
        if (busy) {
            return;
        }
        busy = true;
        if (!mapFragment.isPhotosShown()) {
            showPhotoMarkers();
        } else {
            // Hiding finishes at once, so busy is cleared here and not in a callback.
            hidePhotoMarkers();
            photoButton.setActive(false);
            busy = false;
        }
    }

    /**
     * Toggles the visibility of all place markers
     */
    public void togglePlaceMarkers() {
        if (busy) {
            return;
        }
        busy = true;
        if (!mapFragment.isPlacesShown()) {
            showPlaceMarkers();
        } else {
            hidePlaceMarkers();
            placeButton.setActive(false);
            busy = false;
        }
    }

    /**
     * Shows the message about the pro version
     */
    public void showRouteMessage() {
        showMessageOnce(getString(R.string.dialog_buy_pro_map_message));
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // The map is stored first because the listeners registered below and onCameraIdle use this
        // field.
        map = googleMap;
        map.setMapType(SettingsStore.mapType);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling the my-location layer without the location permission throws a
        // SecurityException, so it is turned on only when permission is held.
        if (PermissionUtils.hasLocationPermission(this)) {
            map.setMyLocationEnabled(true);
        }
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setOnInfoWindowLongClickListener(this);
        map.setOnCameraIdleListener(this);
        MapUtils.setInfoWindowAdapter(this, googleMap, mapFragment);
        Location location = mapFragment.getLastLocation();
        // On first creation the fragment must hold a location here, set in onCreate from the
        // intent, since it is dereferenced. On recreation the camera is left alone and cached
        // markers and the selection are redrawn at once, without waiting for a camera move.
        if (!restored) {
            LatLng latLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
        } else {
            onCameraIdle();
        }
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // The info window opens before the type check, so unknown markers also show it.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        int markerType = MapUtils.getMarkerType(marker);
        // A result of -1 from getMarkerType means the marker belongs to neither markers map, and
        // returning false lets the map apply its default click handling.
        if (markerType == -1) {
            return false;
        }
        // The selection is stored in the retained fragment so restoreSelection can find the marker
        // again by type and id after recreation; returning true consumes the click.
        mapFragment.setSelectedMarker(marker);
        int position = MapUtils.getMarkerId(marker);
        mapFragment.setSelectedType(markerType);
        mapFragment.setSelectedId(position);
        return true;
    }

    @Override
    public void onInfoWindowLongClick(com.google.android.gms.maps.model.Marker marker) {
        // Zooms with animation to level 16, the same zoom the first camera move uses.
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16.0f));
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        int markerType = MapUtils.getMarkerType(marker);
        // Only photo markers (type 1) react by opening the image file; place info window clicks do
        // nothing.
        if (markerType == 1) {
            String fileName = MapUtils.getPhotoFileName(marker, mapFragment);
            AppUtils.openImage(this, fileName);
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        super.onConnectivityChanged(isConnected);
        if (!isConnected) {
            // The dialog is built once and reused; on reconnect it is dismissed only if it is
            // showing.
            if (noInternetDialog == null) {
                noInternetDialog = AppUtils.createNoInternetDialog(this);
            }
            noInternetDialog.show();
        } else if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    @Override
    protected void handleLocationPermissionResult(boolean show) {
        // The GPS dialog appears only when the permission result asks for it and GPS is off.
        if (show && !LocationService.gpsEnabled) {
            showGpsDialog();
        }
    }

    @Override
    public void onCameraIdle() {
        // The shown flags decide which layers are redrawn; restoreSelection runs last so the
        // markers it searches are already present.
        if (mapFragment.isPlacesShown()) {
            MapUtils.updatePlaceMarkers(this, mapFragment, map);
        }
        if (mapFragment.isPhotosShown()) {
            MapUtils.updatePhotoMarkers(this, mapFragment, map);
        }
        restoreSelection();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On API 27 and later the requested orientation is set to portrait after the base
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored; subclasses handle their own buttons before delegating.
        switch (view.getId()) {
            case R.id.fab_layers:
                showLayers();
                break;
            case R.id.fab_home:
                goHome();
                break;
            case R.id.fab_place_markers:
                togglePlaceMarkers();
                break;
            case R.id.fab_photo_markers:
                togglePhotoMarkers();
                break;
            case R.id.fab_route_markers:
                showRouteMessage();
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        placeButton = (MapFloatingButton) findViewById(R.id.fab_place_markers);
        photoButton = (MapFloatingButton) findViewById(R.id.fab_photo_markers);

        // Set before getMapAsync because onMapReady reads it to choose between the first camera
        // move and redrawing the cache.
        restored = savedInstanceState != null;
        // The map fragment survives recreation because it is retained (see MapFragment.onCreate), so its
        // cached markers are still there after a rotation.
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // The task fragment is added under the tag "task_fragment" only on first creation; on
        // recreation the fragment manager restores it and it is looked up by the same tag, so no
        // second one is added.
        if (savedInstanceState == null) {
            readIntentLocation();
            taskFragment = MapTaskFragment.newInstance();
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(taskFragment, "task_fragment");
            transaction.commit();
        } else {
            taskFragment = (MapTaskFragment) getSupportFragmentManager().findFragmentByTag(
                    "task_fragment");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Keeps the fragment's copy current so the map and subclasses read the newest fix.
        mapFragment.setLastLocation(location);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared static flag pauses location updates while this activity is not in the
        // foreground and onResume turns them back on.
        LocationService.locationUpdatesEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocationService.locationUpdatesEnabled = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindFloatingButtons();
    }

    @Override
    public void onGpsEnabledChanged(boolean hasGps) {
        super.onGpsEnabledChanged(hasGps);
        // A returning GPS signal dismisses the dialog; losing it shows the GPS dialog.
        if (hasGps) {
            dismissDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onPlacesLoaded(int type, LinkedHashMap data) {
        // busy is cleared first so the toggles work again even when the load returned nothing.
        busy = false;
        // An empty or null result leaves the caches and shown flags unchanged and only shows the
        // empty message.
        if (data == null || data.isEmpty()) {
            MapUtils.showEmptyMessage(this, type, taskFragment);
        } else {
            // Type 1 delivers places and type 3 delivers photos; any other type only clears busy.
            switch (type) {
                case 1:
                    mapFragment.setPlaces(data);
                    taskFragment.dismissProgress();
                    MapUtils.updatePlaceMarkers(this, mapFragment, map);
                    placeButton.setActive(mapFragment.isPlacesShown());
                    break;
                case 3:
                    mapFragment.setPhotos(data);
                    taskFragment.dismissProgress();
                    MapUtils.updatePhotoMarkers(this, mapFragment, map);
                    photoButton.setActive(mapFragment.isPhotosShown());
                    break;
            }
        }
    }
}
