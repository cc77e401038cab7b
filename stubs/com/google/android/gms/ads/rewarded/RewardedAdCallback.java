// Stand-in for Google Mobile Ads' RewardedAdCallback: what a RewardedAd reports while it is shown.
// Each does nothing unless overridden.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onUserEarnedReward() {
    }

    public void onRewardedAdClosed() {
    }
}
