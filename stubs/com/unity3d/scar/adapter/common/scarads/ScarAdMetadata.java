// Stand-in for the Unity ads adapter's ScarAdMetadata: which placement, query and GMA ad unit a
// SCAR ad is for.
package com.unity3d.scar.adapter.common.scarads;

public final class ScarAdMetadata {

    private final String placementId;
    private final String queryId;
    private final String adUnitId;

    public ScarAdMetadata(String placementId, String queryId, String adUnitId) {
        this.placementId = placementId;
        this.queryId = queryId;
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
