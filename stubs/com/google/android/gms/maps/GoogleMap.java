// Stand-in for Google Maps (play-services-maps), not the real library: own code, only the members this project calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state (type, camera, markers, polylines, listeners) without drawing anything.
 * Camera changes are instant; onCameraIdle follows on the main looper. Tests drive user input
 * through the perform* methods.
 */
public class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    public interface OnInfoWindowLongClickListener { void onInfoWindowLongClick(Marker marker); }

    public interface InfoWindowAdapter
    {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }

    /** The map fragment's current view (its size gives the visible region). */
    View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    private boolean idlePending;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * There is no permission check in this stub; the real map throws SecurityException unless
     * location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() { return new Projection(camera, view); }

    public void moveCamera(CameraUpdate update)
    {
        camera = update.apply(camera);
        cameraMoved();
    }

    public void animateCamera(CameraUpdate update)
    {
        animateCamera(update, 0, null);
    }

    /** The move is instant; the callback's onFinish and then onCameraIdle follow on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback)
    {
        camera = update.apply(camera);
        if (callback != null)
        {
            // This stub never calls onCancel; the real map calls it when another camera move or a
            // gesture interrupts the animation.
            handler.post(callback::onFinish);
        }
        cameraMoved();
    }

    private void cameraMoved()
    {
        if (idlePending)
        {
            return;
        }
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null)
            {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear()
    {
        markers.clear();
        polylines.clear();
        openInfoWindow(null);
    }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener)
    {
        infoWindowLongClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /** Stand-in plumbing for Marker: shows the marker's info window (built by the adapter), or closes it for null. */
    public void openInfoWindow(Marker marker)
    {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (marker != null && infoWindowAdapter != null)
        {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null)
            {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /** Test hook: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() { return infoWindowMarker; }

    /** Test hook: the view the adapter built for the open info window, or null. */
    public View getInfoWindowView() { return infoWindowView; }

    /** Test hook: the markers on the map (live list). */
    public List<Marker> getMarkers() { return markers; }

    /** Test hook: the polylines on the map (live list). */
    public List<Polyline> getPolylines() { return polylines; }

    /** Test hook: a tap on the map; closes the open info window, then calls onMapClick. */
    public void performMapClick(LatLng point)
    {
        openInfoWindow(null);
        if (mapClickListener != null)
        {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * Test hook: a tap on a marker; unless onMarkerClick returns true, the default follows: the
     * info window opens and the camera centres on the marker.
     */
    public boolean performMarkerClick(Marker marker)
    {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
        {
            return true;
        }
        marker.showInfoWindow();
        camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
        cameraMoved();
        return false;
    }

    /** Test hook: a tap on the open info window of a marker. */
    public void performInfoWindowClick(Marker marker)
    {
        if (infoWindowClickListener != null)
        {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Test hook: a long press on the open info window of a marker. */
    public void performInfoWindowLongClick(Marker marker)
    {
        if (infoWindowLongClickListener != null)
        {
            infoWindowLongClickListener.onInfoWindowLongClick(marker);
        }
    }
}
