// Stand-in for the Unity ads adapter's GMAAdsError: the error ScarRewardedAd hands to its
// IAdsErrorHandler when it is asked to show before an ad has loaded.
package com.unity3d.scar.adapter.common;

import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;

public final class GMAAdsError {

    private final String description;

    private GMAAdsError(String description) {
        this.description = description;
    }

    public static GMAAdsError InternalShowError(ScarAdMetadata metadata) {
        return new GMAAdsError("Cannot show ad that is not loaded for placement "
                + metadata.getPlacementId() + ", query " + metadata.getQueryId()
                + ", ad unit " + metadata.getAdUnitId());
    }

    public String getDescription() {
        return description;
    }
}
