// Stand-in for the Unity ads adapter's IScarLoadListener: the Unity side's listener for the result
// of one load.
package com.unity3d.scar.adapter.common.scarads;

public interface IScarLoadListener {

    void onAdLoaded();
}
