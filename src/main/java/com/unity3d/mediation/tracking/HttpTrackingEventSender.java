package com.unity3d.mediation.tracking;

import com.unity3d.mediation.ServiceEndpoints;
import com.unity3d.mediation.ServiceUrlProvider;
import com.unity3d.mediation.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okhttp3.Response;

/**
 * Posts each tracking event, as a JSON object, to the TRACKING endpoint.
 */
public class HttpTrackingEventSender implements TrackingEventSender {
    public final ServiceUrlProvider endpoints;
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

    private static JSONObject event(String name, String adUnitId, String requestId) {
        try {
            return new JSONObject().put("event", name).put("adUnitId", adUnitId).put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void send(final JSONObject event) {
        String baseUrl = ((ServiceEndpoints) endpoints).endpoints.get(ServiceUrlProvider.ServiceType.TRACKING);
        ((HttpRequestSender) requestSender).enqueueRequest(
                event.toString().getBytes(StandardCharsets.UTF_8),
                (baseUrl == null ? "" : baseUrl) + "/api/v2/tracking",
                new RequestSenderProvider.Callback() {
                    @Override
                    public void onResponse(Response response) {
                        response.close();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Logger.fine("Failed to send tracking event " + event + ": " + exception);
                    }
                });
    }
}
