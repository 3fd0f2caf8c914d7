/*
 * Runs a waterfall as a chain of asynchronous attempts. loadFrom scans the line items from an
 * index, sets an Outcome on the load request, starts that item's loader and returns. The loader
 * reports back through the request: a load goes to the listener with tracking data, and a failure
 * resumes the scan one past the failed item. When the scan runs off the end, the request's own
 * listener gets a load failure.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.tracking.EventExtras;
import com.unity3d.mediation.tracking.TrackingReporter;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;

import java.util.HashMap;

/**
 * Tries the line items of a load in order until one loads. A line item whose network has no
 * adapter for this kind of ad is reported and passed over, and one that fails passes to the next.
 */
public class WaterfallServiceImpl implements WaterfallService {
    public final TrackingReporter tracker;

    public WaterfallServiceImpl(TrackingReporter tracker) {
        this.tracker = tracker;
    }

    public void loadWaterfall(WaterfallLoadListener listener, WaterfallAdapterFactory factory,
                              WaterfallLoadRequest loadRequest, String trackingId, String adUnitId,
                              AdUnitFormat adFormat, String requestType) {
        loadFrom(0, listener, factory, loadRequest, trackingId, adUnitId, requestType);
    }

    private void loadFrom(int index, WaterfallLoadListener listener, WaterfallAdapterFactory factory,
                          WaterfallLoadRequest loadRequest, String trackingId, String adUnitId, String requestType) {
        for (int i = index; i < loadRequest.lineItems.size(); i++) {
            Sdk.ConfigurationResponse.LineItem lineItem = loadRequest.lineItems.get(i);
            AdNetwork adNetwork = AdMetadataUtils.toAdNetwork(lineItem.getAdnetworkName());
            // A network name that maps to no AdNetwork is skipped without a report.
            if (adNetwork == null) {
                continue;
            }
            // isInstance is also false for a null adapter, so a network with nothing registered
            // takes this branch and is reported.
            if (!factory.getAdapterType().isInstance(MediationAdaptersManager.INSTANCE.getAdapter(adNetwork))) {
                tracker.reportAdapterNotFound(factory.getAdapterType(), adUnitId, trackingId, adNetwork);
                continue;
            }
            // depth is the position counted from 1. The third item (i = 2) gives depth 3, which is
            // both the loaded depth that gets tracked and the index a failure resumes from, which
            // is the next item.
            final int depth = i + 1;
            // The outcome is set before the loader starts, so a report that arrives during load
            // still finds it. The request hands it out once.
            loadRequest.attempt(new WaterfallLoadRequest.Outcome() {
                @Override
                public void loaded(Object ad) {
                    EventExtras trackingData = new EventExtras();
                    trackingData.intValues.put("WATERFALL_TOTAL_LENGTH", loadRequest.lineItems.size());
                    trackingData.intValues.put("WATERFALL_LOADED_DEPTH", depth);
                    trackingData.stringValues.put("REQUEST_TYPE", requestType);
                    listener.onAdapterLoaded(ad, lineItem.getId(), adNetwork, new WaterfallResult(trackingData),
                            lineItem.getUsageType());
                }

                @Override
                public void failed(AdapterLoadError error, String message) {
                    Logger.info("Line item " + lineItem.getId() + " of " + adNetwork + " failed to load: "
                            + error + " " + message);
                    loadFrom(depth, listener, factory, loadRequest, trackingId, adUnitId, requestType);
                }
            });
            listener.onAdapterLoadStarted(lineItem.getId(), adNetwork, lineItem.getUsageType());
            // The loader gets its own HashMap copy of the item's parameters. The return ends this
            // scan, and the scan goes on only if the loader reports a failure.
            factory.createLoader(adNetwork).load(loadRequest, new HashMap<>(lineItem.getParametersMap()));
            return;
        }
        // Reached when no item from the index onward could start. This includes an empty list and
        // a failure of the last item. With 3 items the message reads "No line item of the 3 loaded
        // for" followed by the unit id.
        loadRequest.listener.onLoadFailed(LoadError.UNKNOWN,
                "No line item of the " + loadRequest.lineItems.size() + " loaded for " + adUnitId);
    }
}
