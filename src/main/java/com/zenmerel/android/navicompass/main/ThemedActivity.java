/*
 * Applies the keepScreenOn setting to this activity on every resume and again whenever a settings
 * change is reported, so a change made elsewhere takes effect on return.
 */
package com.zenmerel.android.navicompass.main;

import android.support.v7.app.AppCompatActivity;

import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.settings.SettingsStore;

public abstract class ThemedActivity extends AppCompatActivity implements SettingsStore.SettingsListener {

    @Override
    public void onSettingsChanged() {
        AppUtils.setKeepScreenOn(this, SettingsStore.keepScreenOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.setKeepScreenOn(this, SettingsStore.keepScreenOn);
    }
}
