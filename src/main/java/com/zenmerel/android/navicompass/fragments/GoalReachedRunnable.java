/*
 * Runs on the UI thread from onDestinationReached: plays the arrival sound, then stops navigation,
 * which cancels the timer and reactivates the controls.
 */
package com.zenmerel.android.navicompass.fragments;

import com.zenmerel.android.navicompass.free.R;

class GoalReachedRunnable implements Runnable
{

    final NavigatorFragment navigator;

    GoalReachedRunnable(NavigatorFragment navigator)
    {
        this.navigator=navigator;
    }

    @Override
    public void run()
    {
        navigator.playSound(R.raw.destination_reached);
        navigator.stopNavigation();
    }

}
