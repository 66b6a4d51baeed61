// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

/** Keeps the map's UI switches; nothing is drawn. */
public final class UiSettings
{
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }

    public boolean isCompassEnabled() { return compassEnabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
}
