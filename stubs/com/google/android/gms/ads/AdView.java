// Stand-in for Google Mobile Ads (play-services-ads), not the real library: own code, only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner view usable in a layout; it shows nothing and reads no attributes. */
public final class AdView extends FrameLayout
{
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) { listener = adListener; }

    public void loadAd(AdRequest request)
    {
        // The request is ignored in this stub: no ad is fetched, and testAdsLoad alone decides the
        // outcome, unlike the real view.
        MobileAds.postLoadResult(listener, () -> { });
    }

    public void pause() { }

    public void resume() { }

    public void destroy() { listener = null; }
}
