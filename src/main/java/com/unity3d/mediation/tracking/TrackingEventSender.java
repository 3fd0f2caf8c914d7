/*
 * Declares the load events sent to the tracking service, each keyed by ad unit and request id;
 * HttpTrackingEventSender posts each one as JSON without waiting for a reply.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums.UsageType;
import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * Sends the events of an ad unit's load to the tracking service.
 */
public interface TrackingEventSender {
    void trackRequest(String adUnitId, String requestId);

    void trackSuccess(String adUnitId, String requestId);

    void trackFailure(String adUnitId, String requestId);

    void sendWaterfallRequest(TrackingEvent trackingEvent, String adUnitId, String requestId, int adTypeId);

    /**
     * Passing the TrackingEvent that went to sendWaterfallRequest gives this event the same
     * trackingId.
     */
    void sendAdapterLoadStarted(String lineItemId, AdNetwork adNetwork, TrackingEvent trackingEvent, String adUnitId,
                                String requestId, UsageType usageType, int adTypeId);

    void sendAdapterLoaded(String lineItemId, AdNetwork adNetwork, TrackingEvent trackingEvent, String adUnitId,
                           String requestId, UsageType usageType, int adTypeId);
}
