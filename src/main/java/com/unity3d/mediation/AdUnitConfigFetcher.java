/*
 * Fetches an ad unit's configuration from the instantiation service and validates it.
 * fetchConfiguration calls requestConfiguration, which reports a request event and asks the
 * service. On an IOException it reports a failure and wraps the error as AdUnitException.
 * fetchConfiguration then rejects a missing ad unit or a format mismatch, reports success, and
 * turns every exception into a LoadException. Tracking calls are skipped when no sender was given.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.InstantiationService;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.tracking.TrackingEventSender;

import java.io.IOException;
import java.util.ArrayList;

public class AdUnitConfigFetcher implements ConfigurationFetcher {

    public final InstantiationService instantiationClient;
    public final TrackingEventSender trackingListener;

    public AdUnitConfigFetcher(InstantiationService instantiationClient,
                               TrackingEventSender trackingListener
    ) {
        this.instantiationClient = instantiationClient;
        this.trackingListener = trackingListener;
    }

    @Override
    public Sdk.ConfigurationResponse fetchConfiguration(AdUnitRequest request, String requestId,
                                                        ArrayList<AdapterConfig> headerBiddingTokens
    ) throws LoadException {
        try {
            Sdk.ConfigurationResponse configurationResponse =
                requestConfiguration(request, headerBiddingTokens, requestId);
            Logger.finer(configurationResponse.toString());
            Sdk.ConfigurationResponse.AdUnit adUnit = configurationResponse.getAdUnit();
            if (adUnit == null) {
                throw new AdUnitException("Requested Ad Unit was not found.");
            }
            // A unit of a different format fails the load even though the fetch itself succeeded.
            if (!adUnit.getAdUnitFormat().equals(request.adUnitFormat)) {
                throw new AdUnitException("Requested Ad Unit has incorrect format.");
            }
            // Success is tracked only after both checks pass, so a missing or mismatched unit
            // records neither success nor failure.
            if (trackingListener != null) {
                trackingListener.trackSuccess(request.adUnitId, requestId);
            }
            return configurationResponse;
        } catch (AdUnitException ex) {
            // Connectivity failures and missing or mismatched units all arrive here and are
            // reported as NETWORK_ERROR.
            throw new LoadException("Exception raised while retrieving the Ad Unit Configuration: "
                + ex.toString(), LoadError.NETWORK_ERROR);
        } catch (Exception ex) {
            // Any other exception, such as a runtime failure inside the service call, is reported
            // as UNKNOWN.
            throw new LoadException("Unknown error occurred while making load request in ad unit: "
                + ex.toString(), LoadError.UNKNOWN);
        }
    }

    public final Sdk.ConfigurationResponse requestConfiguration(AdUnitRequest request,
                                                                ArrayList<AdapterConfig> headerBiddingTokens,
                                                                String requestId
    ) throws AdUnitException {
        try {
            if (trackingListener != null) {
                // The request event is sent before the call, so every attempt is counted even when
                // it throws.
                trackingListener.trackRequest(request.adUnitId, requestId);
            }
            return instantiationClient.requestConfiguration(request.adUnitId, request.bundleId,
                headerBiddingTokens, request.consents, request.limitAdTracking);
        } catch (IOException ex) {
            // Only IOExceptions are tracked as failures; other exceptions pass through untracked
            // to fetchConfiguration's generic handler.
            if (trackingListener != null) {
                trackingListener.trackFailure(request.adUnitId, requestId);
            }
            throw new AdUnitException("Failed to fetch Ad Unit due to connectivity issues: "
                + ex.getMessage(), ex);
        }
    }
}
