// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng position;
    String title;
    String snippet;
    boolean visible = true;
    float zIndex;
    BitmapDescriptor icon;

    /**
     * The library rejects a null position; this stub stores it.
     */
    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(String text) { title = text; return this; }

    public MarkerOptions snippet(String text) { snippet = text; return this; }

    public MarkerOptions visible(boolean shown) { visible = shown; return this; }

    public MarkerOptions zIndex(float index) { zIndex = index; return this; }

    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }
}
