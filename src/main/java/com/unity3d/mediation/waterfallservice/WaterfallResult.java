package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.tracking.EventExtras;

/**
 * What a waterfall's load adds to the load's diagnostics.
 */
public class WaterfallResult {
    /**
     * When made by WaterfallServiceImpl, this holds WATERFALL_TOTAL_LENGTH, WATERFALL_LOADED_DEPTH
     * and REQUEST_TYPE.
     */
    public final EventExtras trackingData;

    public WaterfallResult(EventExtras trackingData) {
        this.trackingData = trackingData;
    }
}
