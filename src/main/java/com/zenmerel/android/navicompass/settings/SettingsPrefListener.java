/*
 * Names the preference-change listener type that SettingsFragment implements.
 */
package com.zenmerel.android.navicompass.settings;

import android.content.SharedPreferences;

public interface SettingsPrefListener extends SharedPreferences.OnSharedPreferenceChangeListener
{
}
