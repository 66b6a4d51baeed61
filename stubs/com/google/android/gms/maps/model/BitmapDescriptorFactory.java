// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor defaultMarker(float hue)
    {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap)
    {
        return new BitmapDescriptor(bitmap, 0f);
    }
}
