/*
 * Hands a bound LocationService to its activity: the binder's service goes into the shared static
 * BaseLocationActivity.locationService, then the activity registers itself as its location
 * callback.
 */
package com.zenmerel.android.navicompass.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenmerel.android.navicompass.services.LocationService;

class LocationServiceConnection implements ServiceConnection {

    final BaseLocationActivity activity;

    LocationServiceConnection(BaseLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BaseLocationActivity.locationService = ((LocationService.LocationBinder) service).getService();

        activity.registerLocationListener();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so the next startLocationService starts the service again instead of only
        // refreshing the intent.
        LocationService.locationReady = false;
    }
}
