package com.zenmerel.android.navicompass.ads;

import android.os.Bundle;
import android.view.View;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import pl.droidsonroids.gif.GifImageView;

/**
 * Simple activity class that implements Admob advertising
 */
abstract public class AdsActivity extends DialogActivity
{
  /** Admob banner view */
  AdView bannerView;
  /** Indicates if an ad is successfully loaded within this instance of the banner view */
  boolean adLoaded = false;
  /** View, that is displayed when no ad is loaded yet */
  private GifImageView gifView;

  /** Interstitial ad */
  private static InterstitialAd interstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(AppUtils.getLayoutForContext(this));
    initViews();
    loadBannerAd();
    initAds();
  }

  private void initViews()
  {
    // Get the banner view of Admob
    bannerView = (AdView) findViewById(R.id.banner_view);
    bannerView.setAdListener(new AdListener()
    {
      /** Handle any ad error */
      @Override
      public void onAdFailedToLoad(int errorCode)
      {
        // Ad is not loaded yet, hide it
        adLoaded = false;
        updateAdVisibility(false);
      }

      /** If an ad is loaded */
      @Override
      public void onAdLoaded()
      {
        adLoaded = true;
        updateAdVisibility(true);
      }
    });

    // Get the view with images that announce an app being a paid version
    gifView = (GifImageView) findViewById(R.id.gif_view);
    gifView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Promote the paid version of the application
        AppUtils.openProVersionStore(AdsActivity.this);
      }
    });
  }

  /**
   * The interstitial is static, so it is created once per process with the first Activity's
   * context and then shared by later instances.
   */
  private void initAds()
  {
    // If no ad smart object is created yet, initialize it and set up ad listener to be able to load ades each time
    // the previously loaded ad is displayed
    if (interstitialAd == null)
    {
      // Initialize Admob interstitial ad
      interstitialAd = new InterstitialAd(this);
      interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      interstitialAd.setAdListener(new AdListener()
      {
        // Once an interstitial is closed, the next one loads right away so there is always one
        // ready.
        @Override
        public void onAdClosed()
        {
          // Load the next interstitial ad
          loadInterstitialAd();
        }
      });
    }

    // Initially load the interstitial ad
    if (!interstitialAd.isLoaded() && !interstitialAd.isLoading())
    {
      loadInterstitialAd();
    }
  }

  /**
   * Updates ad visibility (this means that there is connection)
   *
   * @param connected True if there is connection. False otherwise
   */
  private void updateAdVisibility(boolean connected)
  {
    // Hide or show the ad view according to the connection
    gifView.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
    bannerView.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);

    // Load ad from adview
    if (connected && !adLoaded)
    {
      loadBannerAd();
    }
  }

  private void loadBannerAd()
  {
    // Build the ads request
    AdRequest.Builder builder = new AdRequest.Builder();
    builder.addTestDevice(getString(R.string.ads_test_device_id));
    final AdRequest adRequest = builder.build();

    // Load the banner ad after a short delay
    bannerView.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        bannerView.loadAd(adRequest);
      }
    }, 1000);
  }

  private void loadInterstitialAd()
  {
    if (interstitialAd == null)
    {
      return;
    }

    if (interstitialAd.isLoaded())
    {
      return;
    }

    AdRequest.Builder builder = new AdRequest.Builder();
    builder.addTestDevice(getString(R.string.ads_test_device_id));
    AdRequest adRequest = builder.build();
    interstitialAd.loadAd(adRequest);
  }

  private void pauseBannerAd()
  {
    bannerView.pause();
  }

  private void resumeBannerAd()
  {
    bannerView.resume();
  }

  protected void showInterstitialAd()
  {
    if (interstitialAd == null)
    {
      return;
    }

    // The interstitial is shown only when it has finished loading and no load is in progress.
    if (interstitialAd.isLoaded() && !interstitialAd.isLoading())
    {
      interstitialAd.show();
    }
  }

  @Override
  protected void onPause()
  {
    // The banner pauses before the Activity pauses and resumes after it has resumed, keeping the
    // calls in order around the lifecycle.
    pauseBannerAd();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    resumeBannerAd();
  }

  @Override
  protected void onDestroy()
  {
    // The banner's resources are released with the Activity
    bannerView.destroy();
    super.onDestroy();
  }

  @Override
  public void onConnectivityChanged(boolean connected)
  {
    super.onConnectivityChanged(connected);
    // The visibility has to be updated before the interstitial load is retried, as the connection
    // state it reads is the new one.
    updateAdVisibility(connected);
    loadInterstitialAd();
  }
}
