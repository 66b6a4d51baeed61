package com.zenmerel.android.navicompass.settings;

import android.preference.Preference;

import com.zenmerel.android.navicompass.helpers.AppUtils;

/**
 * Opens the store listing for the app.
 */
class RateClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment f;

    RateClickListener(SettingsFragment f) {
        this.f = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.openPlayStore(f.getActivity());
        // Returns true to mark the click as handled.
        return true;
    }
}
