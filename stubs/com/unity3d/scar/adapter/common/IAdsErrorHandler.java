// Stand-in for the Unity ads adapter's IAdsErrorHandler: where a SCAR ad reports its errors.
package com.unity3d.scar.adapter.common;

public interface IAdsErrorHandler {

    void handleError(GMAAdsError error);
}
