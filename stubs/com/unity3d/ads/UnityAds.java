// Stand-in for the Unity Ads SDK's UnityAds entry point: only the static calls the game makes
// (initialize, load, isReady, show). It serves no real ad: load marks the placement's video as
// loaded, isReady says whether it is, and show consumes it.
package com.unity3d.ads;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    private static final Set<String> loadedPlacements = new HashSet<>();

    private UnityAds() {
    }

    // With no real ad to fetch, this stand-in has nothing to start.
    public static void initialize(Activity activity, String gameId) {
    }

    public static synchronized void load(String placementId) {
        loadedPlacements.add(placementId);
    }

    public static synchronized boolean isReady(String placementId) {
        return loadedPlacements.contains(placementId);
    }

    // Showing uses up the loaded video; a placement that is not ready shows nothing.
    public static synchronized void show(Activity activity, String placementId) {
        loadedPlacements.remove(placementId);
    }
}
