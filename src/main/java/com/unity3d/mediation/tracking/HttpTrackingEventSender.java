/*
 * Turns each load event into a small JSON object and posts it, without waiting, to the TRACKING
 * base URL plus /api/v2/tracking. Each public method has event build the object from an event
 * name, the ad unit and request ids and any further name-value pairs, and then has send encode it
 * as UTF-8 and enqueue it. Nothing comes back to the caller: a response is closed unread, a
 * failure is only logged, and the event is not sent again.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.ServiceEndpoints;
import com.unity3d.mediation.ServiceUrlProvider;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.UsageType;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okhttp3.Response;

/**
 * Posts each tracking event, as a JSON object, to the TRACKING endpoint.
 */
public class HttpTrackingEventSender implements TrackingEventSender {
    public final ServiceUrlProvider endpoints;
    /**
     * send casts this to HttpRequestSender and endpoints to ServiceEndpoints, so any other
     * implementation fails there with ClassCastException.
     */
    public final RequestSenderProvider requestSender;

    public HttpTrackingEventSender(ServiceUrlProvider endpoints, RequestSenderProvider requestSender) {
        this.endpoints = endpoints;
        this.requestSender = requestSender;
    }

    @Override
    public void trackRequest(String adUnitId, String requestId) {
        send(event("REQUEST", adUnitId, requestId));
    }

    @Override
    public void trackSuccess(String adUnitId, String requestId) {
        send(event("SUCCESS", adUnitId, requestId));
    }

    @Override
    public void trackFailure(String adUnitId, String requestId) {
        send(event("FAILURE", adUnitId, requestId));
    }

    @Override
    public void sendWaterfallRequest(TrackingEvent trackingEvent, String adUnitId, String requestId, int adTypeId) {
        // Adds the TrackingEvent's id, so this event and the adapter events given the same
        // TrackingEvent share one trackingId.
        send(event("WATERFALL_REQUEST", adUnitId, requestId,
                "trackingId", trackingEvent.getTrackingId(), "adTypeId", adTypeId));
    }

    @Override
    public void sendAdapterLoadStarted(String lineItemId, AdNetwork adNetwork, TrackingEvent trackingEvent, String adUnitId,
                                       String requestId, UsageType usageType, int adTypeId) {
        send(event("ADAPTER_LOAD_STARTED", adUnitId, requestId, "trackingId", trackingEvent.getTrackingId(),
                "adTypeId", adTypeId, "lineItemId", lineItemId, "adNetwork", adNetwork, "usageType", usageType));
    }

    @Override
    public void sendAdapterLoaded(String lineItemId, AdNetwork adNetwork, TrackingEvent trackingEvent, String adUnitId,
                                  String requestId, UsageType usageType, int adTypeId) {
        send(event("ADAPTER_LOADED", adUnitId, requestId, "trackingId", trackingEvent.getTrackingId(),
                "adTypeId", adTypeId, "lineItemId", lineItemId, "adNetwork", adNetwork, "usageType", usageType));
    }

    /**
     * The event as a JSON object; {@code more} holds further names, each followed by its value.
     */
    private static JSONObject event(String name, String adUnitId, String requestId, Object... more) {
        try {
            JSONObject event = new JSONObject().put("event", name).put("adUnitId", adUnitId).put("requestId", requestId);
            // Reads more in pairs, so it needs an even length; an odd length throws
            // ArrayIndexOutOfBoundsException at the last name.
            for (int i = 0; i < more.length; i += 2) {
                // Every extra value is written as text: adTypeId 3 becomes "3", an AdNetwork
                // becomes its constant name such as "ADMOB", and null becomes "null".
                event.put((String) more[i], String.valueOf(more[i + 1]));
            }
            return event;
        } catch (JSONException e) {
            // Rethrown unchecked so the tracking methods need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    private void send(final JSONObject event) {
        // With no TRACKING entry, the path /api/v2/tracking alone becomes the URL.
        String baseUrl = ((ServiceEndpoints) endpoints).endpoints.get(ServiceUrlProvider.ServiceType.TRACKING);
        ((HttpRequestSender) requestSender).enqueueRequest(
                event.toString().getBytes(StandardCharsets.UTF_8),
                (baseUrl == null ? "" : baseUrl) + "/api/v2/tracking",
                new RequestSenderProvider.Callback() {
                    @Override
                    public void onResponse(Response response) {
                        // Closing the response releases OkHttp's connection; its status and body
                        // are not read.
                        response.close();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // This runs on OkHttp's thread; the event is logged with its contents and
                        // then dropped.
                        Logger.fine("Failed to send tracking event " + event + ": " + exception);
                    }
                });
    }
}
