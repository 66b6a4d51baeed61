/*
 * Posted with a 10-second delay by startNavigation; when run it calls onDestinationReached on the
 * fragment.
 */
package com.zenmerel.android.navicompass.fragments;

class DelayedArrivalRunnable implements Runnable
{

    final NavigatorFragment host;

    DelayedArrivalRunnable(NavigatorFragment host)
    {
        this.host=host;
    }

    @Override
    public void run()
    {
        host.onDestinationReached();
    }

}
