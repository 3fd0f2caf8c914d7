/*
 * Contract for obtaining the mediation configuration for an ad unit request, given a request id
 * and collected header-bidding tokens; failures surface as LoadException.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;

import java.util.ArrayList;

public interface ConfigurationFetcher {
    Sdk.ConfigurationResponse fetchConfiguration(
            AdUnitRequest loadConfig,
            String requestId,
            ArrayList<AdapterConfig> headerBiddingTokens
    ) throws LoadException;
}
