package com.zenmerel.android.navicompass.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notifies a listener of the device's network connectivity when a broadcast is received.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Implemented by the context passed to the constructor.
     */
    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isNetworkConnected);
    }

    private ConnectivityListener listener;

    public ConnectivityReceiver(Context context) {
        // A context that does not implement the listener leaves it null, and broadcasts are then
        // ignored.
        if (context instanceof ConnectivityListener) {
            listener = (ConnectivityListener) context;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The state is read fresh on every broadcast rather than taken from the intent.
        boolean isNetworkConnected =
                AppUtils.isNetworkConnected(context); // is the device connected to network.

        if (listener != null) {
            listener.onConnectivityChanged(isNetworkConnected);
        }
    }
}
