// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the load results a RewardedAd reports.
// Both do nothing unless overridden.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
