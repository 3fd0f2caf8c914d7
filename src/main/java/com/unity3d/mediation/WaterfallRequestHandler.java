/*
 * Runs one waterfall load for an ad unit request and mirrors its progress into tracking. A
 * waterfall-request event is sent first, then the waterfall service loads adapters through the ad
 * unit's adapter factory. Each adapter start and each successful load produces a tracking event. A
 * successful load is also reported as an ad unit load before the result is handed to the caller's
 * LoadListener.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.tracking.TrackingEventSender;
import com.unity3d.mediation.tracking.TrackingReporter;
import com.unity3d.mediation.waterfallservice.WaterfallLoadListener;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;
import com.unity3d.mediation.waterfallservice.WaterfallResult;
import com.unity3d.mediation.waterfallservice.WaterfallService;
import com.unity3d.mediation.waterfallservice.WaterfallServiceImpl;

public class WaterfallRequestHandler implements WaterfallRequestListener {

    public final TrackingReporter tracker;
    public final TrackingEventSender trackingEventSender;
    public final WaterfallService waterfallLoader;

    public WaterfallRequestHandler(TrackingReporter tracker,
                                   TrackingEventSender trackingEventSender,
                                   WaterfallService waterfallLoader) {
        this.tracker = tracker;
        this.trackingEventSender = trackingEventSender;
        this.waterfallLoader = waterfallLoader;
    }

    /**
     * The waterfall service passed to the constructor must be a WaterfallServiceImpl, because the
     * load call casts to it and any other implementation throws ClassCastException.
     */
    @Override
    public void requestWaterfall(
            WaterfallLoadRequest loadRequest,
            LoadListener listener,
            AdUnitRequest adUnitRequest,
            TrackingEvent trackingEvent,
            String requestId,
            long startRequestTimeMillis,
            int adTypeId
    ) {

        // Sent before loading begins, so the request event is recorded ahead of any adapter events
        // for the same request id.
        trackingEventSender.sendWaterfallRequest(trackingEvent, adUnitRequest.adUnitId, requestId, adTypeId);

        ((WaterfallServiceImpl) waterfallLoader).loadWaterfall(new WaterfallLoadListener() {
            @Override
            public void onAdapterLoadStarted(String waterfallName, AdNetwork adNetwork, Enums.UsageType usageType) {
                trackingEventSender.sendAdapterLoadStarted(waterfallName, adNetwork, trackingEvent, adUnitRequest.adUnitId, requestId, usageType, adTypeId);

            }

            @Override
            public void onAdapterLoaded(Object adWrapper, String adUnitId,
                                        AdNetwork adNetwork, WaterfallResult loadResult, Enums.UsageType usageType) {
                trackingEventSender.sendAdapterLoaded(adUnitId, adNetwork, trackingEvent, adUnitRequest.adUnitId, requestId, usageType, adTypeId);
                // Reported with the original request start time and the result's tracking data,
                // before the caller is notified.
                tracker.reportAdUnitLoaded(adUnitRequest.adFormat, adUnitRequest.adUnitId, trackingEvent.getTrackingId(), adNetwork,
                        adUnitId, usageType, startRequestTimeMillis, loadResult.trackingData);
                // The caller's listener runs last, after both tracking calls, and receives the
                // loaded ad wrapper with its waterfall result.
                listener.onLoadSucceeded(adWrapper, loadResult);
            }

        }, adUnitRequest.adapterFactory, loadRequest, trackingEvent.getTrackingId(),
                adUnitRequest.adUnitId, adUnitRequest.adFormat, adUnitRequest.requestType);
    }
}
