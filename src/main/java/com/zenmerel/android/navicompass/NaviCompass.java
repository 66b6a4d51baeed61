package com.zenmerel.android.navicompass;

import android.app.Application;
import android.content.Intent;

import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.google.android.gms.ads.MobileAds;

/**
 * NaviCompass application
 */

public final class NaviCompass extends Application {
    /**
     * Built once in onCreate and handed out by getServiceIntent, so every start or stop of
     * LocationService goes through the same Intent.
     */
    public Intent serviceIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Store global service intent to appropriate variable for reuse.
        this.serviceIntent = new Intent(this, LocationService.class);
        // Load the settings.
        SettingsStore.loadSettings(getApplicationContext());
        // Init Admob ads system
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
    }

    /**
     * Returns intent for launching location service throughout application.
     * @return Intent
     */
    public Intent getServiceIntent() {
        return this.serviceIntent;
    }
}
