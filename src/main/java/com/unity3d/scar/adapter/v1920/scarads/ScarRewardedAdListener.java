package com.unity3d.scar.adapter.v1920.scarads;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;

/**
 * Turns a GMA RewardedAd's callbacks into the Unity side's calls: load results go to the load
 * listener set for the current load, show events to the rewarded listener wrapper.
 */
public class ScarRewardedAdListener {

  private final IScarRewardedAdListenerWrapper adListenerWrapper;
  private IScarLoadListener loadListener;

  private final RewardedAdLoadCallback rewardedAdLoadCallback =
      new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
          if (loadListener != null) {
            loadListener.onAdLoaded();
          }
        }
      };

  private final RewardedAdCallback rewardedAdCallback =
      new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
          adListenerWrapper.onAdOpened();
        }

        @Override
        public void onUserEarnedReward() {
          adListenerWrapper.onUserEarnedReward();
        }

        @Override
        public void onRewardedAdClosed() {
          adListenerWrapper.onAdClosed();
        }
      };

  // The callbacks carry everything this listener forwards, so the ad itself is not kept.
  public ScarRewardedAdListener(
      RewardedAd rewardedAd, IScarRewardedAdListenerWrapper scarRewardedAdListenerWrapper) {
    adListenerWrapper = scarRewardedAdListenerWrapper;
  }

  public void setLoadListener(IScarLoadListener iScarLoadListener) {
    loadListener = iScarLoadListener;
  }

  public RewardedAdLoadCallback getRewardedAdLoadCallback() {
    return rewardedAdLoadCallback;
  }

  public RewardedAdCallback getRewardedAdCallback() {
    return rewardedAdCallback;
  }
}
