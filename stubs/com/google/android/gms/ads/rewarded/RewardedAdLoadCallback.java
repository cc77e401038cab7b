// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the load results a RewardedAd reports.
// It does nothing unless overridden.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }
}
