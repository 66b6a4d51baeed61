/*
 * On click, asks AppUtils to open the store page for the pro version using the fragment's
 * activity, and returns true so the click counts as handled.
 */
package com.zenmerel.android.navicompass.settings;

import android.preference.Preference;

import com.zenmerel.android.navicompass.helpers.AppUtils;

class PurchaseClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment f;

    PurchaseClickListener(SettingsFragment f) {
        this.f = f;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.openProVersionStore(f.getActivity());
        return true;
    }
}
