// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Visible region from the camera target and zoom on a Web Mercator map of 256 dp per tile, over
 * the map view's size (360x640 dp while it has no size). Tilt and bearing are not taken into account.
 */
public final class Projection
{
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view)
    {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion()
    {
        boolean sized = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        float density = sized ? view.getResources().getDisplayMetrics().density : 1f;
        double width = sized ? view.getWidth() / density : 360;
        double height = sized ? view.getHeight() / density : 640;
        double world = 256 * Math.pow(2, camera.zoom);
        double halfLon = width / 2 / world * 360;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double halfY = height / 2 / world * 2 * Math.PI;
        double west = halfLon >= 180 ? -180 : camera.target.longitude - halfLon;
        double east = halfLon >= 180 ? 179.999999 : camera.target.longitude + halfLon;
        LatLng southwest = new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y - halfY)) - Math.PI / 2), west);
        LatLng northeast = new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y + halfY)) - Math.PI / 2), east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
