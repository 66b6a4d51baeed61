// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap map);
}
