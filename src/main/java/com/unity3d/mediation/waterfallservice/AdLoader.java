package com.unity3d.mediation.waterfallservice;

import java.util.Map;

/**
 * Loads one line item's ad through a network adapter; the outcome goes to the load request.
 */
public interface AdLoader {
    /**
     * Report the outcome to loadRequest; without one, the waterfall never moves on.
     */
    void load(WaterfallLoadRequest loadRequest, Map<String, Object> mediationParameters);
}
