/*
 * Builds the custom info window that the map shows for a tapped marker, choosing one of two views
 * by the marker's type number. Both views show the marker's title and snippet. Type 1 also loads a
 * photo, whose file name MapUtils finds using the MapFragment held here. Because getInfoWindow
 * returns the whole window, the map never falls back to getInfoContents.
 */
package com.zenmerel.android.navicompass.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.zenmerel.android.navicompass.map.MapFragment;
import com.zenmerel.android.navicompass.widgets.dataview.MarkerImageInfoView;
import com.zenmerel.android.navicompass.widgets.dataview.MarkerPlaceInfoView;
import com.google.android.gms.maps.model.Marker;

final class MarkerInfoAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    /**
     * Used to build a new info view on every getInfoWindow call; no view is cached or reused.
     */
    final Context context;
    final MapFragment mapFragment;


    MarkerInfoAdapter(Context context, MapFragment mapFragment) {
        this.context = context;
        this.mapFragment = mapFragment;
    }

    /**
     * Returns the whole window view, so the getInfoContents callback is never used.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getInfoWindow(Marker marker) {
        // Only type 1 gets the photo view; every other value, including types with no special
        // meaning, gets the text-only place view.
        int markerType = MapUtils.getMarkerType(marker);
        View infoView;
        // place image container
        if (markerType == 1) {
            MarkerImageInfoView markerImageInfoView = new MarkerImageInfoView(context);
            // The photo name is looked up through the fragment, so the adapter needs the fragment
            // it was built with.
            String fileName = MapUtils.getPhotoFileName(marker, mapFragment);
            markerImageInfoView.setImage(fileName);
            markerImageInfoView.setTitle(marker.getTitle());
            markerImageInfoView.setInfo(marker.getSnippet());
            infoView = markerImageInfoView;
        } else { // place info view
            MarkerPlaceInfoView markerPlaceInfoView = new MarkerPlaceInfoView(context);
            markerPlaceInfoView.setTitle(marker.getTitle());
            markerPlaceInfoView.setInfo(marker.getSnippet());
            infoView = markerPlaceInfoView;
        }
        return infoView;
    }

    /**
     * Returning null leaves the default content, which is not reached because getInfoWindow always
     * returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
