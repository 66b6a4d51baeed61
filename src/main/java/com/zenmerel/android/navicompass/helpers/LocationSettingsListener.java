/*
 * Click listener that AppUtils sets as the positive button of the location settings dialog,
 * sending the user from that dialog to the system location settings screen.
 */
package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the location settings when the dialog button is clicked.
 */
final class LocationSettingsListener implements DialogInterface.OnClickListener {

    final Context context;

    LocationSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index and dialog are ignored, so any button this listener is attached to
        // opens the same screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
