/*
 * On click, opens the privacy-policy link from string resources through AppUtils, using the
 * fragment's activity; returning true tells the preference framework the click was handled.
 */
package com.zenmerel.android.navicompass.settings;

import android.preference.Preference;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;

class PrivacyClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    PrivacyClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppUtils.openUrl(fragment.getActivity(), fragment.getString(R.string.privacy_link));
        return true;
    }
}
