// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** A marker on a GoogleMap stand-in; its info window is kept by the map. */
public final class Marker
{
    private final GoogleMap map;
    private final LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    /**
     * Visibility, z-index and icon from the options are not kept.
     */
    public Marker(GoogleMap map, MarkerOptions options)
    {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void setTitle(String text) { title = text; }

    public String getSnippet() { return snippet; }

    public Object getTag() { return tag; }

    public void setTag(Object value) { tag = value; }

    public void showInfoWindow()
    {
        if (map.getMarkers().contains(this))
        {
            map.openInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }

    public void remove()
    {
        if (isInfoWindowShown())
        {
            map.openInfoWindow(null);
        }
        map.getMarkers().remove(this);
    }
}
