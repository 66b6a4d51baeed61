package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.location.Location;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.map.MapFragment;
import com.zenmerel.android.navicompass.map.MapTaskFragment;
import com.zenmerel.android.navicompass.data.IntPair;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  Utility methods used by Maps.
 */
public final class MapUtils {

    /**
     * Cycles through Google Maps map modes:
     * NORMAL - SATELLITE - TERRAIN - HYBRID.
     */
    public static void cycleMapType(Context context, GoogleMap googleMap) {
        // Any unrecognised stored value falls back to NORMAL, so the cycle always restarts from a
        // known map type.
        switch (SettingsStore.mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                SettingsStore.mapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                SettingsStore.mapType = GoogleMap.MAP_TYPE_TERRAIN;
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                SettingsStore.mapType = GoogleMap.MAP_TYPE_NORMAL;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                SettingsStore.mapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
            default:
                SettingsStore.mapType = GoogleMap.MAP_TYPE_NORMAL;
        }

        // The map is updated before saving, so the preference only ever holds a type that was
        // applied.
        googleMap.setMapType(SettingsStore.mapType); // set the new map mode.

        // Save the new map mode.
        SettingsStore.saveIntPreference(context, "map_type", SettingsStore.mapType);
    }

    /**
     * Checks zoom level and loads markers if necessary,
     * removes markers if necessary.
     */
    public static void updatePlaceMarkers(Context context, MapFragment mapFragment, GoogleMap map) {
        // Stays null if no new marker is added; moveCameraTo then returns without moving the
        // camera.
        LatLng latLng = null;
        Marker tagMarker;
        LinkedHashMap<Integer, Marker> markers;
        LinkedHashMap<Integer, Place> places = mapFragment.getPlaces();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        LinkedHashMap<Integer, Marker> visibleMarkers =
                mapFragment.getPlaceMarkers();
        // Rebuilt on every call; only markers added in this pass go into it, not the ones already
        // shown.
        markers = new LinkedHashMap<>();

        String placeInfo;
        int placeId;
        // Place markers start just above 0 and photo markers start at 1.0, so every photo marker
        // is stacked above every place marker.
        float zIndex = 0.0f;

        // Iterate places and add markers.
        for (Map.Entry<Integer, Place> entry : places.entrySet()) {
            IntPair tag;
            // Each later place gets a slightly higher z-index. For example, the third place gets
            // 0.003.
            zIndex += 0.001f; // increase the z-index of markers.

            Place place = entry.getValue();

            // Only load markers if zoom >= 10.
            if (!isZoomAtLeast(map, 10.0f)) {

                // If zoom < 10 then remove markers.
                if (visibleMarkers == null || visibleMarkers.isEmpty())
                    continue;

                // The visible-marker map is keyed by place id, the same key used when markers are
                // put in below.
                placeId = place.getPosition();
                tagMarker = visibleMarkers.get(placeId);

                // Skip markers that are already removed.
                if (tagMarker == null)
                    continue;

                // Remove marker from the map and visibleMarkers collection.
                tagMarker.remove();
                // Removing from the map and resetting the flag together keeps the place's
                // visibility flag in step with visibleMarkers.
                visibleMarkers.remove(placeId);
                place.setSelected(false); // set as not visible.
                continue; // skip to next place.
            }

            // Skip markers that are currently drawn on the map.
            if (place.isSelected()) {
                if (visibleMarkers == null || visibleMarkers.isEmpty())
                    continue;

                placeId = place.getPosition();
                tagMarker = visibleMarkers.get(placeId);

                if (tagMarker == null)
                    continue;

                // Markers already drawn stay unless this bounds check on their position fails, and
                // then they are removed.
                if (!bounds.contains(tagMarker.getPosition())) {
                    tagMarker.remove();
                    visibleMarkers.remove(placeId);
                    place.setSelected(false);
                }

                continue; // skip to next place.
            }

            // Only places passing this check against the current camera bounds get a new marker.
            if (!bounds.contains(new LatLng(place.getLatitude(), place.getLongitude())))
                continue; // skip to next place.
            latLng = new LatLng(place.getLatitude(), place.getLongitude());

            placeInfo = Place.describe(context, place);
            MarkerOptions markerOpt = new MarkerOptions();

            markerOpt.position(latLng);
            markerOpt.title(place.getName());
            markerOpt.snippet(placeInfo);
            markerOpt.visible(true);
            markerOpt.zIndex(zIndex);
            markerOpt.icon(BitmapDescriptorFactory.defaultMarker(
                    BitmapDescriptorFactory.HUE_AZURE));

            // Type 0 marks a place marker; photo markers use 1 and distance markers use 2.
            tag = MapUtils.createTag(0, place.getPosition());

            Marker marker = map.addMarker(markerOpt); // add the marker to the map.
            marker.setTag(tag);

            markers.put(place.getPosition(), marker); // add the marker to the markers list.

            place.setSelected(true); // set the place marker as visible.
        }

        // This adds the new markers to the fragment's collection.
        mapFragment.addPlaceMarkers(markers); // update the markers.

        // The camera is moved only the first time markers are loaded, so later refreshes never
        // jump the view.
        if (!mapFragment.isPlacesShown()) { // camera should be moved only the first time markers are loaded.

            mapFragment.setPlacesShown(true); // set place markers loading as done.

            moveCameraTo(map, latLng); // move the camera to the last added marker.
        }
    }

    /**
     * Checks zoom level and loads markers if necessary, removes markers if necessary.
     */
    public static void updatePhotoMarkers(Context context, MapFragment mapFragment, GoogleMap map) {
        LatLng latLng = null;
        Marker tagMarker;
        LinkedHashMap<Integer, Marker> markers;
        LinkedHashMap<Integer, Photo> photos = mapFragment.getPhotos();
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        LinkedHashMap<Integer, Marker> visibleMarkers =
                mapFragment.getPhotoMarkers();
        markers = new LinkedHashMap<>();

        String photoInfo;
        int photoId;
        // Starting at 1.0 keeps photo markers above the place markers, which start near 0.
        float zIndex = 1.0f;
        Drawable photoDrawable =
                context.getResources().getDrawable(R.drawable.icon_marker_photo);
        BitmapDescriptor photoIcon = AppUtils.drawableToMarkerIcon(photoDrawable);

        // Iterate photos and add markers.
        for (Map.Entry<Integer, Photo> entry : photos.entrySet()) {
            IntPair tag;
            zIndex += 0.001f; // increase the z-index of markers.

            Photo photo = entry.getValue();

            // Only load markers if zoom >= 10.
            if (!isZoomAtLeast(map, 10.0f)) {

                // If zoom < 10 then remove markers.
                if (visibleMarkers == null || visibleMarkers.isEmpty())
                    continue;

                photoId = photo.getPosition();
                tagMarker = visibleMarkers.get(photoId);

                // Skip markers that are already removed.
                if (tagMarker == null)
                    continue;

                // Remove marker from the map and visibleMarkers collection.
                tagMarker.remove();
                visibleMarkers.remove(photoId);
                // Set the photoMarker as not visible: it is removed from the map.
                photo.setSelected(false);
                continue; // skip to next photo.
            }

            // Skip markers that are currently drawn on the map.
            if (photo.isSelected()) {
                if (visibleMarkers == null || visibleMarkers.isEmpty())
                    continue;

                photoId = photo.getPosition();
                tagMarker = visibleMarkers.get(photoId);

                if (tagMarker == null)
                    continue;

                // Remove the marker if it is no longer within the bounds of the map.
                if (!bounds.contains(tagMarker.getPosition())) {
                    tagMarker.remove();
                    visibleMarkers.remove(photoId);
                    photo.setSelected(false);
                }

                continue; // skip to next photo.
            }
            if (!bounds.contains(new LatLng(photo.getLatitude(), photo.getLongitude())))
                continue; // skip to next photo.
            latLng = new LatLng(photo.getLatitude(), photo.getLongitude());

            photoInfo = Photo.describe(context, photo);

            MarkerOptions markerOpt = new MarkerOptions();
            markerOpt.position(latLng);
            markerOpt.title(photo.getName());
            markerOpt.snippet(photoInfo);
            markerOpt.visible(true);
            markerOpt.zIndex(zIndex);
            markerOpt.icon(photoIcon);

            // Type 1 marks a photo marker.
            tag = createTag(1,
                    photo.getPosition());

            Marker marker = map.addMarker(markerOpt); // add the marker to the map.
            marker.setTag(tag);

            markers.put(photo.getPosition(), marker); // add the marker to the markers list.

            photo.setSelected(true); // set the photo marker as visible.
        }

        mapFragment.addPhotoMarkers(markers); // update the markers.

        if (!mapFragment.isPhotosShown()) {

            mapFragment.setPhotosShown(true); // set photo markers loading as done.

            moveCameraTo(map, latLng); // move the camera to the last added marker.
        }
    }

    /**
     * Gets the type of map tag: Place, Photo or distance-measurement.
     */
    public static int getMarkerType(Marker marker) {
        // Returns -1 when there is no marker or no tag.
        if (marker == null || marker.getTag() == null)
            return -1;

        return ((IntPair) marker.getTag()).getSecond();
    }

    /**
     * Creates a distance marker icon.
     */
    public static BitmapDescriptor getMeasurementIcon(Context context) {
        Drawable measurementDrawable =
                context.getResources().getDrawable(R.drawable.icon_marker_measurement);
        return AppUtils.drawableToMarkerIcon(measurementDrawable);
    }

    /**
     * Adds a distance marker on a given location.
     */
    public static Marker addDistanceMarker(Context context,
                                           GoogleMap map,
                                           LatLng location) {

        Marker distanceMarker; // distance marker to be added to the map.
        BitmapDescriptor measurementIcon = MapUtils.getMeasurementIcon(context);
        MarkerOptions markerOpt = new MarkerOptions();

        markerOpt.position(location);
        markerOpt.title("Distance:");
        markerOpt.icon(measurementIcon);
        // A z-index of 2.0 is above every place and photo marker, which start at 0 and 1.0.
        markerOpt.zIndex(2.0f); // set the marker's z-index.

        distanceMarker = map.addMarker(markerOpt); // add the marker to the map.
        // Distance markers carry -1 because they belong to no place or photo.
        distanceMarker.setTag(MapUtils.createTag(2,
                -1));

        return distanceMarker; // return the newly created marker.
    }

    /**
     * Draws a line between two geographical points and adds it to
     * mapFragment for later removal. The distance is set as the title
     * of the first and second tap markers.
     */
    public static void drawDistanceLine(Context context,
                                        MapFragment mapFragment,
                                        GoogleMap map,
                                        boolean drawingFromOtherApp) {

        // The begin and end points of the distance line, drawn on the map.
        LatLng tapLatLng = mapFragment.getTapLocation(); // tap location.
        LatLng secondTapLatLng = mapFragment.getSecondTapLocation(); // second tap location.

        // The provider name is empty because these Location objects are only used for distanceTo.
        Location tapLocation = new Location(""); // tap location.
        tapLocation.setLatitude(tapLatLng.latitude);
        tapLocation.setLongitude(tapLatLng.longitude);

        Location secondTapLocation = new Location(""); // second tap location.
        secondTapLocation.setLatitude(secondTapLatLng.latitude);
        secondTapLocation.setLongitude(secondTapLatLng.longitude);

        // The distance is in metres.
        float measurement = tapLocation.distanceTo(secondTapLocation);
        // Format the distance.
        String distance = UnitFormatter.formatDistanceAuto(measurement);

        // The line colour follows the current map type so it stays visible on satellite imagery.
        int polylineColor = getAccentColor(context);

        PolylineOptions lineOpt = new PolylineOptions();
        lineOpt.add(tapLatLng);
        lineOpt.add(secondTapLatLng);
        lineOpt.geodesic(true);
        lineOpt.clickable(false);

        // Set the polyline color.
        lineOpt.color(polylineColor);

        // The line is always added and stored, even when the marker titles are left untouched
        // below.
        Polyline mapLine = map.addPolyline(lineOpt);

        // Add the drawn line to the mapFragment, so it can later be removed.
        mapFragment.setDistanceLine(mapLine);

        // Requires the first and second tap markers to exist if this returns false; they are
        // dereferenced without null checks.
        if (drawingFromOtherApp)
            return; // leave early, so that marker titles aren't updated.

        // The title of the tap marker is the distance.
        mapFragment.getFirstPointMarker().setTitle(distance);

        // The second tap marker also gets the distance as its title.
        Marker distanceMarker = mapFragment.getSecondPointMarker();
        distanceMarker.setTitle(distance);

        distanceMarker.showInfoWindow(); // open info window for the second tap marker.
    }

    /**
     * Checks if the current camera zoom level
     * is at least as big as a given zoom level.
     */
    public static boolean isZoomAtLeast(GoogleMap map, float zoomLevel) {
        float currentZoom = map.getCameraPosition().zoom;
        return currentZoom >= zoomLevel;
    }

    /**
     * Moves the camera to given latitude/longitude.
     */
    public static void moveCameraTo(GoogleMap map,
                                    LatLng latLng) {
        if (map == null || latLng == null)
            return; // return early if map or latLng are not initialized.

        // Zoom 16 is at least 10, so markers will load after this move.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                16.0f));
    }

    /**
     * Creates a marker tag containing marker type and the associated id.
     *
     * @return IntPair representing a tag containing id of a Place,
     * a Photo or -1 for a distance-measurement marker.
     */
    public static IntPair createTag(int markerType, int id) {
        // The type goes into the second slot and the id into the first.
        IntPair tag = new IntPair();
        tag.setSecond(markerType);
        tag.setFirst(id);
        return tag;
    }

    /**
     * Get marker (tagged) place id from a given marker.
     */
    public static int getMarkerId(Marker marker) {

        if (marker.getTag() == null)
            return -1; // if tag is not set, then return -1.

        return ((IntPair) marker.getTag()).getFirst();
    }

    /**
     * Shows a "no places" or "no photos" message when there are no
     * places/photos to be loaded for a given region.
     */
    public static void showEmptyMessage(Context context, int dataType, MapTaskFragment loaderFragment) {

        // Stays empty for any type other than 1 or 3, so an empty toast is shown.
        String message = ""; // message being displayed.

        // The loader is stopped before the message, whatever the type.
        loaderFragment.dismissProgress(); // stop the loader.

        if (dataType == 1)
            message = context.getString(R.string.message_no_places);
        else if (dataType == 3)
            message = context.getString(R.string.message_no_photos);

        AppUtils.showToast(context, message);
    }

    /**
     * Sets the info window adapter.
     */
    public static void setInfoWindowAdapter(Context context, GoogleMap map, MapFragment mapFragment) {
        map.setInfoWindowAdapter(new MarkerInfoAdapter(context, mapFragment));
    }

    /**
     * Gets the color of the polylines and polygons used in the map mode.
     *
     * @return Orange when map view is NORMAL or TERRAIN,
     * yellow when map view is SATELLITE or HYBRID.
     */
    public static int getAccentColor(Context context) {
        // Yellow for satellite and hybrid, orange for every other map type.
        if (SettingsStore.mapType == GoogleMap.MAP_TYPE_SATELLITE ||
                SettingsStore.mapType == GoogleMap.MAP_TYPE_HYBRID) {
            return context.getResources().getColor(R.color.colorYellow);
        }

        return context.getResources().getColor(R.color.colorOrange);
    }

    /**
     * Gets a message which is displayed to the user when deleting
     * a place or a photo.
     */
    public static String getDeleteMessage(Context context, int markerType) {

        switch (markerType) {
            case 0:
                return context.getString(R.string.delete_place_message);
            case 1:
                return context.getString(R.string.delete_photo_message);
        }

        // Any type other than 0 or 1 gets an empty message.
        return "";
    }

    /**
     * Get the file name of a given map marker's photo.
     */
    public static String getPhotoFileName(Marker marker, MapFragment mapFragment) {
        String photoPath = mapFragment.getPhoto(
                MapUtils.getMarkerId(marker)).getFilePath(); // get the absolute path of the photo.

        // Extract the photo file name from photo path.
        return photoPath.substring(photoPath.lastIndexOf("/") + 1);
    }

    /**
     * Gets the difference in angles between the geographic and the
     * geomagnetic north for the current location.
     */
    public static float getMagneticDeclination(Location location) {

        // The location time is in milliseconds, as GeomagneticField expects.
        GeomagneticField geomagneticField = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());

        return geomagneticField.getDeclination(); // get the declination in degrees.
    }

    /**
     * Maps a code to its signum:
     * <ul>
     * <li><code>0</code> : for code 0</li>
     * <li><code>1</code> : for code 1</li>
     * <li><code>-1</code> : for any other code</li>
     * </ul>
     */
    public static int toSignum(final int code)
    {
        switch (code) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return -1;
        }
    }
}
