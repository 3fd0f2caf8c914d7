/*
 * Contract for collecting header-bidding tokens per ad unit and format, adjusting the fetch
 * timeout, and registering adapters by network name.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;

import java.util.ArrayList;

public interface HeaderBiddingTokenManager {
    ArrayList<AdapterConfig> getHeaderBiddingTokens(String adUnit, AdUnitFormat adType);

    void setTimeout(long timeoutMillis);

    void registerAdapter(String adNetwork, MediationAdapterWrapper adapter);
}
