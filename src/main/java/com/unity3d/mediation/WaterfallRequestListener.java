package com.unity3d.mediation;

import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

public interface WaterfallRequestListener {
    /**
     * The request's start time and ad type id are passed through with each waterfall request.
     */
    public void requestWaterfall(WaterfallLoadRequest request, LoadListener listener,
                                 AdUnitRequest adUnitRequest, TrackingEvent trackingEvent,
                                 String requestId, long startRequestTimeMillis, int adTypeId);
}
