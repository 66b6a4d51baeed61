/*
 * Fires once per second on the Timer thread and hands the work to the UI thread through
 * TimerUiRunnable.
 */
package com.zenmerel.android.navicompass.fragments;

import java.util.TimerTask;

class TimeTickTask extends TimerTask
{

    final NavigatorFragment navigator;

    TimeTickTask(NavigatorFragment navigator)
    {
        this.navigator=navigator;
    }

    @Override
    public void run()
    {
        navigator.activity.runOnUiThread(new TimerUiRunnable(this));
    }

}
