/*
 * On click, asks AppUtils to open the Play Store using the fragment's activity; returning true
 * tells the preference framework the click was handled.
 */
package com.zenmerel.android.navicompass.settings;

import android.preference.Preference;

import com.zenmerel.android.navicompass.helpers.AppUtils;

class RateClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    RateClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.openPlayStore(fragment.getActivity());
        return true;
    }
}
