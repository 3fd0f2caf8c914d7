/*
 * Contract for a wrapped mediation adapter as the header-bidding fetcher uses it: its network,
 * init parameters, initialization state, and a timed token fetch reported through a listener.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;

import java.util.Map;

public interface MediationAdapterWrapper {
    Map<String, Object> getInitParameters();

    Enums.AdNetworkName getAdNetworkName();

    void fetchHeaderBiddingToken(
            IHeaderBiddingTokenFetchListener listener,
            AdUnitFormat adType,
            long timeout
    );

    InitializationState getInitializationState();
}
