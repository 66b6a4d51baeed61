// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

/** The map's UI switches; nothing is drawn, so they change nothing. */
public final class UiSettings
{
    public void setCompassEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }

    public void setMapToolbarEnabled(boolean enabled) { }
}
