/*
 * Receives a waterfall's progress: the start of each line item's load, and the ad from the line
 * item that loaded, with its tracking data.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface WaterfallLoadListener {
    void onAdapterLoadStarted(String waterfallName, AdNetwork adNetwork, Enums.UsageType usageType);

    void onAdapterLoaded(Object adWrapper, String adUnitId, AdNetwork adNetwork, WaterfallResult loadResult,
                         Enums.UsageType usageType);
}
