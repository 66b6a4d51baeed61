/*
 * Runs a bound Android service that registers for GPS fixes and provider on/off events and
 * forwards them to a single callback. onCreate builds the binder and an inner listener, fetches
 * the system LocationManager and, if location permission is granted, registers for GPS updates.
 * Accepted fixes are also kept in the static lastLocation, so code that has not bound can still
 * read them. Fixes are dropped unless the static locationUpdatesEnabled flag is set. A client
 * binds, gets the service from LocationBinder, then calls setCallback, and later clearCallback.
 */
package com.zenmerel.android.navicompass.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.zenmerel.android.navicompass.helpers.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationService extends Service {

    /**
     * Only one callback is held; a second setCallback replaces the first. The listener's provider
     * and location handlers read it.
     */
    private LocationCallback callback;
    private GpsLocationListener locationListener;

    /**
     * Set and cleared together with callback; the handlers check both before calling out.
     */
    private boolean callbackRegistered = false;
    /**
     * Created in setUp during onCreate, which Android runs before any onBind, so onBind never sees
     * it unset.
     */
    private IBinder binder;

    // Service-wide location state
    public static boolean gpsEnabled;
    public static boolean locationReady;
    public static int mode;
    /**
     * Written by loadLastKnownLocation and by each accepted fix; stays null if no provider has a
     * fix.
     */
    public static Location lastLocation;   // Last known (or filtered) location
    /**
     * Defaults to false, so onLocationChanged drops every fix until some caller sets this to true.
     */
    public static boolean locationUpdatesEnabled; // Gate location updates

    // Outbound listener for location and GPS state changes
    public interface LocationCallback {
        void onLocationChanged(Location location);

        void onGpsEnabledChanged(boolean enabled);
    }

    // Binder that provides access to the service
    public class LocationBinder extends Binder {

        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, and so the same service instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setUp(); // Initialize binder, listener and start updates
    }

    /**
     * The intent is ignored; all setup already happened in onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the service is killed, restart it
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters from LocationManager; without this the manager would keep calling a listener
        // whose service is gone.
        locationListener.stopUpdates();
        locationListener = null;
    }

    // Private functions
    private void setUp() {
        // initLocationManager must run before requestUpdates, which returns early or skips
        // registration when the manager is null.
        binder = new LocationBinder();
        locationListener = new GpsLocationListener(this);
        locationListener.initLocationManager();
        locationListener.requestUpdates();
    }

    // Public functions
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        // Returns the first address line of at most one match, or an empty string when there is no
        // match or the lookup throws IOException.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            return "";
        }
        return "";
    }

    public void setCallback(LocationCallback locationCallback) {
        callback = locationCallback;
        callbackRegistered = true;
    }

    /**
     * Drops the callback, so the service keeps no reference to a screen that has gone.
     */
    public void clearCallback() {
        callback = null;
        callbackRegistered = false;
    }

    /**
     * Inner class, so its handlers read the service's callback fields directly; its context is the
     * service itself.
     */
    public final class GpsLocationListener implements LocationListener, GpsStatus.Listener {

        // Service context
        private final Context context;

        // Core location manager
        private LocationManager locationManager;

        // Time of the last accepted update (ms)
        private long lastUpdateTime = 0;

        private GpsLocationListener(Context context) {
            this.context = context;
        }

        public void initLocationManager() {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * True only when the manager exists, the device lists a GPS provider and that provider is
         * enabled.
         */
        private boolean isGpsAvailable() {
            // Check manager availability
            if (locationManager == null)
                return false;

            if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                return false;

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                return false;

            return true;
        }

        private void requestUpdates() {
            if (!(PermissionUtils.hasLocationPermission(context)))
                return;
            // With GPS off the listener is still registered, so it hears the provider being
            // turned on; the last known fix is loaded only with GPS on.
            boolean gpsOn = isGpsAvailable();
            // Example: GPS present but switched off gives gpsOn false, but the provider is listed,
            // so the code goes on to register. It stops only when there is no manager or no GPS
            // provider at all.
            if (!gpsOn && (locationManager == null
                    || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)))
                return;

            // Asks for fixes at most every 2000 ms, with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
            if (gpsOn) loadLastKnownLocation();
        }

        /**
         * Permission was already checked in requestUpdates, its only caller. Tries GPS, then
         * network, then passive; the first non-null fix wins.
         */
        @SuppressLint("MissingPermission")
        private void loadLastKnownLocation() {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }

        private void stopUpdates() {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only the GPS provider is reported; other providers and calls with no callback are
            // ignored.
            if (callback == null)
                return;
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                if (callbackRegistered)
                    callback.onGpsEnabledChanged(true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (callback == null)
                return;
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                if (callbackRegistered)
                    callback.onGpsEnabledChanged(false);
            }
        }

        @Override
        public void onGpsStatusChanged(int event) {
            // Not used
        }

        @Override
        public void onLocationChanged(final Location location) {
            // lastUpdateTime starts at 0, so the first fix always passes the 2000 ms check.
            if (location == null)
                return;
            if (!locationUpdatesEnabled)
                return;

            // Ignore updates arriving less than 2 seconds after the last accepted one
            long now = System.currentTimeMillis();
            // Example: accepted at 10000 ms, a fix at 11500 is dropped (1500 < 2000) and one at
            // 12100 is accepted. Dropped fixes do not move lastUpdateTime.
            if (now - lastUpdateTime < 2000)
                return;
            lastUpdateTime = now;

            // Stored even when no callback is registered, so lastLocation stays current.
            lastLocation = location;
            if (callbackRegistered && callback != null)
                callback.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Not used
        }
    }
}
