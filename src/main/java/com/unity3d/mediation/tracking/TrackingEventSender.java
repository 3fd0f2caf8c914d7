package com.unity3d.mediation.tracking;

/**
 * Sends the events of an ad unit's load to the tracking service.
 */
public interface TrackingEventSender {
    void trackRequest(String adUnitId, String requestId);

    void trackSuccess(String adUnitId, String requestId);

    void trackFailure(String adUnitId, String requestId);
}
