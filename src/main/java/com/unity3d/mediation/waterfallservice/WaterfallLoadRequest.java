package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.LoadListener;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One load of an ad unit: the configuration's line items, tried in order, and the listener told
 * when none of them loads. The ad load listeners report each line item's outcome here.
 */
public class WaterfallLoadRequest {
    public final List<Sdk.ConfigurationResponse.LineItem> lineItems;
    public final LoadListener listener;
    /**
     * The outcome of the line item being tried. It is null once that item has reported, so only
     * its first report counts.
     */
    private final AtomicReference<Outcome> attempt = new AtomicReference<>();

    public WaterfallLoadRequest(Sdk.ConfigurationResponse configuration, LoadListener listener) {
        this.lineItems = configuration.getLineItemsList();
        this.listener = listener;
    }

    interface Outcome {
        void loaded(Object ad);

        void failed(AdapterLoadError error, String message);
    }

    /**
     * Replaces any earlier outcome. It is set before the loader starts, so a report made inside
     * load() is still caught.
     */
    void attempt(Outcome outcome) {
        attempt.set(outcome);
    }

    /**
     * The line item being tried loaded {@code ad}; a later report for it is ignored.
     */
    public void onAdLoaded(Object ad) {
        Outcome outcome = attempt.getAndSet(null);
        if (outcome != null) {
            outcome.loaded(ad);
        }
    }

    /**
     * Same one-shot rule as onAdLoaded. A failure passes the waterfall to the next line item.
     */
    public void onAdFailedToLoad(AdapterLoadError error, String message) {
        Outcome outcome = attempt.getAndSet(null);
        if (outcome != null) {
            outcome.failed(error, message);
        }
    }
}
