// Stand-in for the Unity ads adapter's IScarRewardedAdListenerWrapper: the Unity side's listener
// that ScarRewardedAdListener forwards a rewarded ad's show callbacks to.
package com.unity3d.scar.adapter.common;

public interface IScarRewardedAdListenerWrapper {

    void onAdOpened();

    void onUserEarnedReward();

    void onAdClosed();
}
