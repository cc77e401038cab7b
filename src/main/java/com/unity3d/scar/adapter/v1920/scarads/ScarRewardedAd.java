/*
 * Loads and shows one Google Mobile Ads rewarded ad for the Unity SCAR adapter. The constructor
 * builds the RewardedAd for the metadata's ad unit id and a ScarRewardedAdListener bound to it,
 * which supplies both the load and the show callbacks. A load started through loadAdInternal has
 * to finish before show() presents anything.
 */
package com.unity3d.scar.adapter.v1920.scarads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.GMAAdsError;
import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.v1920.signals.QueryInfoMetadata;

/**
 * Wraps loading and showing a GMA Rewarded Ad.
 */
public class ScarRewardedAd extends ScarAdBase {

  private RewardedAd rewardedAd;
  private ScarRewardedAdListener adListener;

  public ScarRewardedAd(
      Context context,
      QueryInfoMetadata queryInfoMetadata,
      ScarAdMetadata scarAdMetadata,
      IAdsErrorHandler adsErrorHandler,
      IScarRewardedAdListenerWrapper scarRewardedAdListenerWrapper) {
    super(context, scarAdMetadata, queryInfoMetadata, adsErrorHandler);
    rewardedAd = new RewardedAd(context, scarAdMetadata.getAdUnitId());
    adListener = new ScarRewardedAdListener(rewardedAd, scarRewardedAdListenerWrapper);
  }

  @Override
  public void loadAdInternal(IScarLoadListener iScarLoadListener, AdRequest adRequest) {
    // The load listener is set before loadAd so the load callback can forward the result to it.
    adListener.setLoadListener(iScarLoadListener);
    rewardedAd.loadAd(adRequest, adListener.getRewardedAdLoadCallback());
  }

  @Override
  public void show(Activity activity) {
    // If no ad has finished loading, nothing is shown and an InternalShowError built from the ad
    // metadata goes to the inherited error handler.
    if (rewardedAd.isLoaded()) {
      rewardedAd.show(activity, adListener.getRewardedAdCallback());
    } else {
      adsErrorHandler.handleError(GMAAdsError.InternalShowError(scarAdMetadata));
    }
  }
}
