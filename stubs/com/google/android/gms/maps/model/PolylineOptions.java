// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
    final List<LatLng> points = new ArrayList<>();
    boolean geodesic;
    boolean clickable;
    int color = 0xff000000;

    public PolylineOptions add(LatLng point) { points.add(point); return this; }

    public PolylineOptions geodesic(boolean value) { geodesic = value; return this; }

    public PolylineOptions clickable(boolean value) { clickable = value; return this; }

    public PolylineOptions color(int value) { color = value; return this; }
}
