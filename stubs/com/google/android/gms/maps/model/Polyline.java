// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap stand-in; its fields are kept for tests. */
public final class Polyline
{
    private final GoogleMap map;
    public final List<LatLng> points;
    public final int color;

    /**
     * Geodesic and clickable settings are not kept.
     */
    public Polyline(GoogleMap map, PolylineOptions options)
    {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
    }

    public void remove() { map.getPolylines().remove(this); }
}
