/*
 * Starts initialization of one mediation adapter described by an initialization-response entry and
 * connects its outcome to tracking. A missing adapter is reported as not found and nothing else
 * happens. Otherwise the call is reported, header-bidding adapters are registered with the token
 * manager, and an AdapterInitializationListener receives the result. Anything thrown while
 * starting initialization becomes a FAILED state plus a failure report.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.tracking.TrackingReporter;

import java.util.Map;

public class AdapterInitializer {
    public final TrackingReporter tracker;
    public final HeaderBiddingTokenManager tokenManager;

    public AdapterInitializer(
            TrackingReporter tracker,
            HeaderBiddingTokenManager tokenManager
    ) {
        this.tracker = tracker;
        this.tokenManager = tokenManager;
    }

    public void initializeAdapter(
            Sdk.InitializationResponse.AdapterClass adClass,
            MediationAdapterWrapper mediationAdapter,
            Map<String, Object> mediationAdapterParameters
    ) {
        AdNetwork adnetwork = AdMetadataUtils.toAdNetwork(adClass.getAdnetworkName());
        String unityRequestId = "00000000-0000-0000-0000-000000000000";

        // With no wrapper, only the not-found report is sent; no registration, listener or
        // initialization follows.
        if (mediationAdapter == null) {
            tracker.reportAdapterNotFound(IMediationInitializationAdapter.class, unityRequestId, null, adnetwork);
            return;
        }

        tracker.reportAdapterInitCalled(unityRequestId, adnetwork, mediationAdapterParameters, adClass.getUsageType());

        // Registration happens before initialization starts, so a header bidder stays registered
        // under its network enum name even if initialization later fails or throws.
        if (adClass.getUsageType() == Enums.UsageType.HEADER_BIDDER) {
            tokenManager.registerAdapter(
                    mediationAdapter.getAdNetworkName().name(),
                    mediationAdapter
            );
        }

        AdapterInitializationListener listener = new AdapterInitializationListener(
                mediationAdapterParameters, mediationAdapter, tracker
        );

        // Any Throwable, including Errors, marks the wrapper FAILED and goes through the same
        // listener, so tracking records error UNKNOWN with the exception message, which may be
        // null.
        try {
            ((AdapterWrapper) mediationAdapter).initializeAdapter(
                    listener,
                    mediationAdapterParameters
            );
        } catch (Throwable ex) {
            ((AdapterWrapper) mediationAdapter).initState.set(InitializationState.FAILED);
            listener.onFailed(AdapterInitializationError.UNKNOWN, ex.getMessage());
        }
    }
}
