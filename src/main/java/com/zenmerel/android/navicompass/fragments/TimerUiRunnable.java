/*
 * Runs on the UI thread for each timer tick and asks the fragment to refresh the elapsed time.
 */
package com.zenmerel.android.navicompass.fragments;

class TimerUiRunnable implements Runnable
{

    final TimeTickTask task;

    TimerUiRunnable(TimeTickTask task)
    {
        this.task=task;
    }

    @Override
    public void run()
    {
        task.navigator.refreshTime();
    }

}
