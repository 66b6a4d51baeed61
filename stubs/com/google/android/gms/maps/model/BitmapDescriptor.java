// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, or the default marker in a hue. */
public final class BitmapDescriptor
{
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue)
    {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
