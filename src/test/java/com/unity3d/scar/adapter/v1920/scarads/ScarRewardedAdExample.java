package com.unity3d.scar.adapter.v1920.scarads;

import android.app.Activity;

import com.unity3d.scar.adapter.common.GMAAdsError;
import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.v1920.signals.QueryInfoMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An example, not a test: the Unity side's part. It builds a ScarRewardedAd, shows it before a
 * load, loads it, then shows it, printing each callback. Android's Activity can only be created
 * inside Robolectric, so it runs as a Robolectric class:
 *
 * <pre>mvn test -Dtest=ScarRewardedAdExample</pre>
 *
 * Its name does not end in Test, so a plain {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScarRewardedAdExample {

  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    QueryInfoMetadata queryInfo = new QueryInfoMetadata("query-1");
    ScarAdMetadata metadata =
        new ScarAdMetadata("rewardedVideo", queryInfo.getQueryId(), "ad-unit-1");

    IAdsErrorHandler errorHandler = new IAdsErrorHandler() {
      @Override
      public void handleError(GMAAdsError error) {
        System.out.println("  error: " + error.getDescription());
      }
    };
    IScarRewardedAdListenerWrapper listener = new IScarRewardedAdListenerWrapper() {
      @Override
      public void onAdOpened() {
        System.out.println("  opened");
      }

      @Override
      public void onUserEarnedReward() {
        System.out.println("  reward earned");
      }

      @Override
      public void onAdClosed() {
        System.out.println("  closed");
      }
    };
    IScarLoadListener loadListener = new IScarLoadListener() {
      @Override
      public void onAdLoaded() {
        System.out.println("  loaded");
      }
    };

    ScarRewardedAd ad = new ScarRewardedAd(activity, queryInfo, metadata, errorHandler, listener);
    System.out.println("show before load:");
    ad.show(activity);
    System.out.println("load:");
    ad.loadAd(loadListener);
    System.out.println("show:");
    ad.show(activity);
  }
}
