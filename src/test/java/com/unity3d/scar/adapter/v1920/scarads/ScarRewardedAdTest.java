/*
 * Builds a fresh ScarRewardedAd before each test, with an error handler and a listener that each
 * append a word to calls. The tests can then compare the exact order of callbacks. Showing before
 * any load must log one error that names the ad unit. Loading and then showing must log loaded,
 * opened, reward and closed in that order.
 */
package com.unity3d.scar.adapter.v1920.scarads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;
import com.unity3d.scar.adapter.v1920.signals.QueryInfoMetadata;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScarRewardedAdTest {

  /**
   * JUnit makes a new instance for each test, so the log starts empty every time.
   */
  private final List<String> calls = new ArrayList<>();
  private Activity activity;
  private ScarRewardedAd ad;

  @Before
  public void setUp() {
    // setup() takes the Activity through its start-up calls, and the ad uses it both as its
    // context and for show.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The ad unit id "unit-1" is the text the show-before-load test looks for in the error
    // description.
    ad = new ScarRewardedAd(activity, new QueryInfoMetadata("q1"),
        new ScarAdMetadata("rewardedVideo", "q1", "unit-1"),
        error -> calls.add("error " + error.getDescription()),
        new IScarRewardedAdListenerWrapper() {
          @Override public void onAdOpened() { calls.add("opened"); }
          @Override public void onUserEarnedReward() { calls.add("reward"); }
          @Override public void onAdClosed() { calls.add("closed"); }
        });
  }

  private IScarLoadListener loadListener() {
    return new IScarLoadListener() {
      @Override public void onAdLoaded() { calls.add("loaded"); }
    };
  }

  @Test
  public void showBeforeLoadReportsInternalShowError() {
    ad.show(activity);
    assertEquals(1, calls.size());
    // The logged entry is passed as the failure message, so a failure prints what was actually
    // recorded.
    assertTrue(calls.get(0), calls.get(0).startsWith("error "));
    assertTrue(calls.get(0), calls.get(0).contains("unit-1"));
  }

  @Test
  public void loadThenShowReportsLoadedOpenedRewardClosed() {
    ad.loadAd(loadListener());
    // The list is checked right after the call, so the load is expected to report before loadAd
    // returns.
    assertEquals(List.of("loaded"), calls);
    ad.show(activity);
    // List equality checks the order of the callbacks and that nothing extra was logged.
    assertEquals(List.of("loaded", "opened", "reward", "closed"), calls);
  }
}
