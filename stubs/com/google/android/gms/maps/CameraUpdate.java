// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera change: a whole position, or a target and zoom keeping tilt and bearing. */
public final class CameraUpdate
{
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom)
    {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current)
    {
        return position != null ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
