/*
 * Writes the time elapsed since the fragment's startTime into its data view, formatted per
 * SettingsStore.durationFormat; refreshTime runs it on the UI thread because it touches views.
 */
package com.zenmerel.android.navicompass.fragments;

import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.settings.SettingsStore;

class TimeDisplayRunnable implements Runnable
{

    final NavigatorFragment navigator;

    TimeDisplayRunnable(NavigatorFragment navigator)
    {
        this.navigator=navigator;
    }

    @Override
    public void run()
    {
        navigator.dataView.setTime(UnitFormatter.formatDuration(navigator.startTime,System.currentTimeMillis(),SettingsStore.durationFormat));
    }

}
