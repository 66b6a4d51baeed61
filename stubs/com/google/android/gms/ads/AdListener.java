// Stand-in for Google Mobile Ads (play-services-ads), not the real library: own code, only the members this project calls.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLoaded() { }
}
