// Stand-in for Google Mobile Ads (play-services-ads), not the real library: own code, only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** No ad network here: every load fails with a network error unless a test sets testAdsLoad. */
public final class MobileAds
{
    /** Test hook: set to true by a test to make the following ad loads succeed. */
    public static boolean testAdsLoad = false;

    /**
     * Does nothing in this stub; the real call starts the ads SDK with the given application code.
     */
    public static void initialize(Context context, String applicationCode)
    {
    }

    /** Posts a load's outcome on the main looper: runs before, then tells the listener. */
    static void postLoadResult(final AdListener listener, final Runnable before)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean loaded = testAdsLoad;
            before.run();
            if (listener == null)
            {
                return;
            }
            if (loaded)
            {
                listener.onAdLoaded();
            }
            else
            {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
