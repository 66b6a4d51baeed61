package com.zenmerel.android.navicompass.map;

import android.location.Location;
import android.os.Bundle;

import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple fragment for holding map related objects
 */
public final class MapFragment extends SupportMapFragment {
    /**
     * Last known location used for initial camera move
     */
    private Location lastLocation;
    /**
     * Tap location for distance measuring
     */
    private LatLng tapLocation;
    /**
     * Second tap location for distance measuring
     */
    private LatLng secondTapLocation;
    /**
     * Overlay drawn for the distance line
     */
    private com.google.android.gms.maps.model.Polyline distanceLine;
    /**
     * Marker at the first distance point
     */
    private Marker firstPointMarker;
    /**
     * Marker at the second distance point
     */
    private Marker secondPointMarker;
    /**
     * Selected marker for showing its data
     */
    private Marker selectedMarker;
    /**
     * Places loaded for the map
     */
    private LinkedHashMap<Integer, Place> places;
    /**
     * Photos loaded for the map
     */
    private LinkedHashMap<Integer, Photo> photos;
    /**
     * Hash map containing place markers for caching
     */
    private LinkedHashMap<Integer, Marker> placeMarkers;
    /**
     * Hash map containing photo markers for caching
     */
    private LinkedHashMap<Integer, Marker> photoMarkers;
    /**
     * Flag indicating whether place markers are shown
     */
    private boolean placesShown = false;
    /**
     * Flag indicating whether photo markers are shown
     */
    private boolean photosShown = false;
    /**
     * Selected type of markers; place or photo
     */
    private int selectedType = -1;
    /**
     * Selected index of the shown markers
     */
    private int selectedId = -1;
    /**
     * Flag indicating the current measurement status
     */
    private boolean measuring = false;

    /**
     * @return whether place markers are shown
     */
    public boolean isPlacesShown() {
        return placesShown;
    }

    public void setLastLocation(Location location) {
        this.lastLocation = location;
    }

    /**
     * Adds the specified place markers to the current list of places markers
     * @param markers : the places markers
     */
    public void addPlaceMarkers(LinkedHashMap<Integer, Marker> markers) {
        // The cache is created on first use, so its getter returns null until the first batch
        // arrives.
        if (placeMarkers == null) {
            placeMarkers = new LinkedHashMap<>();
        }
        // Entries with an existing key replace the old marker, which leaves the old one still
        // drawn on the map.
        for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
            placeMarkers.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling setRetainInstance(true) keeps this fragment and its cached markers and state
        // across activity recreation.
        setRetainInstance(true);
    }

    /**
     * Sets the places list
     * @param places : the places list
     */
    public void setPlaces(LinkedHashMap<Integer, Place> places) {
        this.places = places;
    }

    /**
     * Gets the place at the specified index
     * @param index : the index of the place
     * @return the place at the specified index
     */
    public Place getPlace(int index) {
        // This throws if places is still null, so it may only be called after setPlaces or
        // addPlace.
        return places.get(index);
    }

    public void setSelectedId(int position) {
        this.selectedId = position;
    }

    public void setSelectedType(int mode) {
        this.selectedType = mode;
    }

    public void setMeasuring(boolean measuring) {
        this.measuring = measuring;
    }

    public void setPhotosShown(boolean photosShown) {
        this.photosShown = photosShown;
    }

    public void setPlacesShown(boolean placesShown) {
        this.placesShown = placesShown;
    }

    /**
     * Clears all distance line objects and their caches
     */
    public void clearDistanceLine() {
        // Both tap points are cleared first so the next map tap starts a new measurement from the
        // first point.
        tapLocation = null;
        secondTapLocation = null;
        if (firstPointMarker != null) {
            firstPointMarker.remove();
            firstPointMarker = null;
        }
        if (secondPointMarker != null) {
            secondPointMarker.remove();
            secondPointMarker = null;
        }
        // The overlay is removed from the map before its reference is dropped. Dropping only the
        // reference would leave the line drawn.
        if (distanceLine != null) {
            distanceLine.remove();
            distanceLine = null;
        }

    }

    /**
     * @return last known location
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * @return the photo markers
     */
    public LinkedHashMap<Integer, Marker> getPhotoMarkers() {
        return photoMarkers;
    }

    /**
     * @return the photos
     */
    public LinkedHashMap<Integer, Photo> getPhotos() {
        return photos;
    }

    /**
     * @return the place markers
     */
    public LinkedHashMap<Integer, Marker> getPlaceMarkers() {
        return placeMarkers;
    }

    /**
     * @return the places
     */
    public LinkedHashMap<Integer, Place> getPlaces() {
        return places;
    }

    /**
     * @return the first tap location
     */
    public LatLng getTapLocation() {
        return tapLocation;
    }

    /**
     * @return the marker at the first distance point
     */
    public Marker getFirstPointMarker() {
        return firstPointMarker;
    }

    /**
     * @return the second tap location
     */
    public LatLng getSecondTapLocation() {
        return secondTapLocation;
    }

    /**
     * @return the marker at the second distance point
     */
    public Marker getSecondPointMarker() {
        return secondPointMarker;
    }

    /**
     * @return the selected marker object
     */
    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    /**
     * @return the id of the selected marker's place or photo
     */
    public int getSelectedId() {
        return selectedId;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public boolean isMeasuring() {
        return measuring;
    }

    public boolean isPhotosShown() {
        return photosShown;
    }

    /**
     * Adds or updates the specified place in the places list
     * @param place : the place to add/update
     */
    public void addPlace(Place place) {
        if (places == null) {
            places = new LinkedHashMap<>();
        }
        // The place's own position is the key, so adding a place with the same position replaces
        // the existing one.
        places.put(place.getPosition(), place);
    }

    /**
     * Gets the photo at the specified position
     * @param position : the position of the photo
     * @return the photo
     */
    public Photo getPhoto(int position) {
        // This throws if no photos were ever set or added.
        return photos.get(position);
    }

    /**
     * Sets the photos
     * @param photos : the photos to set
     */
    public void setPhotos(LinkedHashMap<Integer, Photo> photos) {
        this.photos = photos;
    }

    /**
     * Sets the selected marker
     * @param selectedMarker : the selected marker to set
     */
    public void setSelectedMarker(Marker selectedMarker) {
        this.selectedMarker = selectedMarker;
    }

    /**
     * Sets the marker at the second distance point
     * @param secondPointMarker : the marker at the second distance point
     */
    public void setSecondPointMarker(Marker secondPointMarker) {
        this.secondPointMarker = secondPointMarker;
    }

    /**
     * Adds the specified photo markers to the current list of photo markers
     * @param markers : the photo markers to set
     */
    public void addPhotoMarkers(LinkedHashMap<Integer, Marker> markers) {
        if (photoMarkers == null) {
            photoMarkers = new LinkedHashMap<>();
        }
        for (Map.Entry<Integer, Marker> entry : markers.entrySet()) {
            photoMarkers.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets the second tap location
     * @param secondTapLocation : the second tap location
     */
    public void setSecondTapLocation(LatLng secondTapLocation) {
        this.secondTapLocation = secondTapLocation;
    }

    /**
     * Sets the marker at the first distance point
     * @param firstPointMarker : the marker at the first distance point
     */
    public void setFirstPointMarker(Marker firstPointMarker) {
        this.firstPointMarker = firstPointMarker;
    }

    /**
     * Refreshes the distance line when the map is dragged
     * @param map the map to update
     */
    public void refreshDistanceLine(com.google.android.gms.maps.GoogleMap map) {
        // Without an overlay there is no complete distance line, so there is nothing to redraw.
        if (distanceLine == null) {
            return;
        }
        // The old overlay is removed before drawing again, so only one distance line is on the
        // map.
        distanceLine.remove();
        MapUtils.drawDistanceLine(getContext(), this, map, true);
    }

    /**
     * Adds the specified photo to the current photo list
     * @param photo : the photo to add
     */
    public void addPhoto(Photo photo) {
        if (photos == null) {
            photos = new LinkedHashMap<>();
        }
        // The key comes from the photo's position, so a duplicate position replaces the earlier
        // photo.
        photos.put(photo.getPosition(), photo);
    }

    /**
     * Sets the first tap location
     * @param tapLocation : the first tap location
     */
    public void setTapLocation(LatLng tapLocation) {
        this.tapLocation = tapLocation;
    }

    /**
     * Sets the distance line object
     * @param distanceLine : the distance line object to set
     */
    public void setDistanceLine(com.google.android.gms.maps.model.Polyline distanceLine) {
        this.distanceLine = distanceLine;
    }

    /**
     * Reset the map and all its marker and distance objects
     * @param map : the map to reset
     */
    public void resetMap(com.google.android.gms.maps.GoogleMap map) {
        // map.clear() clears every object from the map. The caches below are emptied to match, so they
        // don't keep markers that are no longer drawn.
        map.clear();
        selectedMarker = null;
        if (placesShown) {
            placesShown = false;
            // The maps are cleared rather than set to null, so the null checks elsewhere will not
            // fire after a reset.
            places.clear();
            placeMarkers.clear();
        }
        if (photosShown) {
            photosShown = false;
            photos.clear();
            photoMarkers.clear();
        }
        if (measuring) {
            clearDistanceLine();
        }
    }

    /**
     * Checks the marker caches for the specified marker
     * @param marker : the marker to look for
     * @return whether or not the marker was found
     */
    public boolean containsMarker(Marker marker) {
        // This returns false when both caches are null, which callers read as "the selected marker
        // is gone".
        return (placeMarkers != null && placeMarkers.containsValue(marker))
                || (photoMarkers != null && photoMarkers.containsValue(marker));
    }

    /**
     * @return whether the places were loaded from the database
     */
    public boolean arePlacesLoaded() {
        return places != null;
    }

    /**
     * @return whether the photos were loaded from the database
     */
    public boolean arePhotosLoaded() {
        return photos != null;
    }

    /**
     * @return the type of the selected marker to delete, -1 without selection
     */
    public int getDeleteType() {
        return MapUtils.getMarkerType(selectedMarker);
    }

    /**
     * @return the id of the place or photo of the selected marker, -1 without selection
     */
    public int getDeleteId() {
        return selectedMarker == null ? -1 : MapUtils.getMarkerId(selectedMarker);
    }

    /**
     * Resets the map and drops the loaded places and photos, so they are read again
     * from the replaced database
     * @param map : the map to reset
     */
    public void reloadMarkers(com.google.android.gms.maps.GoogleMap map) {
        resetMap(map);
        places = null;
        photos = null;
    }
}
