// Stand-in for Google Mobile Ads (play-services-ads), not the real library: own code, only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Full-screen ad; show() displays nothing and reports the ad closed right away (on the main looper). */
public final class InterstitialAd
{
    /** Test hook: how many times an interstitial was shown. */
    public static int shownCount;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) { }

    /**
     * The id is ignored in this stub; the real class throws IllegalStateException if loadAd is
     * called before an id is set.
     */
    public void setAdUnitId(String id) { }

    public void setAdListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdRequest request)
    {
        loading = true;
        MobileAds.postLoadResult(listener, () -> {
            loading = false;
            loaded = MobileAds.testAdsLoad;
        });
    }

    public boolean isLoading() { return loading; }

    public boolean isLoaded() { return loaded; }

    public void show()
    {
        if (!loaded)
        {
            return;
        }
        loaded = false;
        shownCount++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
            {
                listener.onAdClosed();
            }
        });
    }
}
