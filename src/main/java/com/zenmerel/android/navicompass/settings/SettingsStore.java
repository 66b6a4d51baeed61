package com.zenmerel.android.navicompass.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide cache of preference values; fields hold their initial defaults until loadSettings
 * runs.
 */
public final class SettingsStore {

    public static int azimuthMode;

    // Compass UI modes and defaults
    public static int durationFormat = 1;
    public static int altitudeUnit;
    public static int speedUnit;
    public static int distanceUnit;
    public static int compassType = 1;
    public static int coordinateFormat = 1;

    // Map type
    public static int mapType = 1;

    // App-wide feature toggles
    public static boolean applicationVoice = true;  // Voice enabled
    public static boolean imperialUnits;            // Use imperial units when true
    /**
     * Initialised to true, matching the default in loadSettings.
     */
    public static boolean placeSaveDialog = true;   // Show save dialog UI when true
    public static boolean deletePhotoFile = true;   // Delete photo file
    public static boolean keepScreenOn = true;      // Keep screen awake
    public static boolean showHints;

    // Reads all settings from SharedPreferences and updates cached flags
    public static void loadSettings(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        keepScreenOn = sp.getBoolean("keep_screen_on", true);
        compassType = sp.getInt("compass_type", 1);
        mapType = sp.getInt("map_type", 1);
        imperialUnits = sp.getBoolean("imperial_units", false);
        applicationVoice = sp.getBoolean("application_voice", true);
        // Must follow reading imperialUnits, because it derives from that value.
        updateUnitScale();
        placeSaveDialog = sp.getBoolean("place_save_dialog", true);
        deletePhotoFile = sp.getBoolean("delete_photo_file", true);
    }

    public static void updateUnitScale() {
        // Metric gives 0, 0, 0 and imperial gives 1, 2, 2.
        altitudeUnit = imperialUnits ? 1 : 0;
        speedUnit = imperialUnits ? 2 : 0;
        distanceUnit = imperialUnits ? 2 : 0;
    }

    // Save an integer preference under the given key
    public static void saveIntPreference(Context context, String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply writes asynchronously, so a read straight after sees the new value in memory but
        // the disk write may not be done.
        editor.apply();
    }

    public interface SettingsListener {
        void onSettingsChanged();
    }
}
