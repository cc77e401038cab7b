// Stand-in for Google Mobile Ads' RewardedAd: the calls ScarRewardedAd makes. It serves no real
// ad: loadAd reports the ad loaded through the callback, and show reports opened, earned reward
// and closed in that order and uses the ad up, so isLoaded is false afterwards.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private boolean loaded;

    // With no real ad to fetch, this stand-in needs neither the context nor the ad unit id.
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        loaded = true;
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        // The ad is used up as soon as it is shown, so a callback may load the next one.
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward();
        callback.onRewardedAdClosed();
    }
}
