/*
 * On click, asks AppUtils to share the app using the fragment's activity; returning true tells the
 * preference framework the click was handled.
 */
package com.zenmerel.android.navicompass.settings;

import android.preference.Preference;

import com.zenmerel.android.navicompass.helpers.AppUtils;

class ShareClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    ShareClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.shareApp(fragment.getActivity());
        return true;
    }
}
