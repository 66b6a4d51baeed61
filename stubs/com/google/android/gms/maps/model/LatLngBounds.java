// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

/** A latitude/longitude box; it may cross the 180th meridian (west longitude above east). */
public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * The library rejects a south latitude above the north one; this stub accepts it.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point)
    {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
        {
            return false;
        }
        if (southwest.longitude <= northeast.longitude)
        {
            return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
        }
        return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
    }
}
