/*
 * Inflates the preference screen, wires four click actions and, while resumed, copies each changed
 * preference into SettingsStore's static fields. The host activity must implement
 * SettingsStore.SettingsListener; onAttach casts to it, so any other host throws
 * ClassCastException. Only a keep-screen-on change notifies the host.
 */
package com.zenmerel.android.navicompass.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.zenmerel.android.navicompass.free.R;

/** Preference screen that keeps the cached settings in sync with preference changes. */
public final class SettingsFragment extends PreferenceFragment implements SettingsPrefListener {

    /**
     * Held between onAttach and onDetach.
     */
    private SettingsStore.SettingsListener settingsListener;

    /**
     * Called from onResume and paired with unregisterPrefListener in onPause, so changes are heard
     * only while the screen is in front.
     */
    public void registerPrefListener() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    public void unregisterPrefListener() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has inflated the preferences, so findPreference can locate the keys.
        bindPreferenceClicks();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsListener = (SettingsStore.SettingsListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_preference);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingsListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPrefListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerPrefListener();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key or prefs object is ignored.
        if (sharedPreferences == null || key == null)
            return;

        // Update the cached setting for the changed key.
        switch (key) {
            // Keys not listed, such as compass_type or map_type, leave every cached value
            // unchanged.
            case "keep_screen_on":
                SettingsStore.keepScreenOn = sharedPreferences.getBoolean(key, true);
                if (settingsListener != null)
                    settingsListener.onSettingsChanged();
                break;
            case "imperial_units":
                SettingsStore.imperialUnits = sharedPreferences.getBoolean(key, false);
                // Must follow the assignment: it derives the unit fields from imperialUnits, for
                // example true gives altitude 1, speed 2 and distance 2.
                SettingsStore.updateUnitScale();
                break;
            case "application_voice":
                SettingsStore.applicationVoice = sharedPreferences.getBoolean(key, true);
                break;
            case "place_save_dialog":
                SettingsStore.placeSaveDialog = sharedPreferences.getBoolean(key, false);
                break;
            case "delete_photo_file":
                SettingsStore.deletePhotoFile = sharedPreferences.getBoolean(key, true);
                break;
        }
    }

    /**
     * Each listener gets this fragment so it can reach the fragment's activity at click time.
     */
    private void bindPreferenceClicks() {
        // Bind click listeners for core app actions (share/rate/privacy/buy)
        findPreference("share_app").setOnPreferenceClickListener(new ShareClickListener(this));
        findPreference("rate_app").setOnPreferenceClickListener(new RateClickListener(this));
        findPreference("privacy_policy").setOnPreferenceClickListener(new PrivacyClickListener(this));
        findPreference("buy_pro_version").setOnPreferenceClickListener(new PurchaseClickListener(this));
    }
}
