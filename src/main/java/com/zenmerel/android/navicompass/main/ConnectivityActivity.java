/*
 * Keeps isOnline in step with network connectivity while the activity is in the foreground:
 * onResume registers a new ConnectivityReceiver for the connectivity-change broadcast,
 * onConnectivityChanged stores the reported state, and onPause unregisters it.
 */
package com.zenmerel.android.navicompass.main;

import android.content.IntentFilter;

import com.zenmerel.android.navicompass.helpers.ConnectivityReceiver;

public abstract class ConnectivityActivity extends ThemedActivity implements ConnectivityReceiver.ConnectivityListener {

    private ConnectivityReceiver connectivityReceiver;

    public boolean isOnline = false;


    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }


    //********* OVERRIDES ************

    @Override
    public void onConnectivityChanged(boolean connected) {
        isOnline = connected;
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, which creates a fresh receiver each time;
        // while paused, isOnline keeps its last value.
        unregisterConnectivityReceiver();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerConnectivityReceiver();
    }
}
