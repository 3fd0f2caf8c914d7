package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;

import java.util.Map;

/**
 * One ad unit's load: the unit, the format its configuration must have, the app's privacy settings
 * for it, and the factory whose loaders run its waterfall.
 */
public class AdUnitRequest {
    public final String adUnitId;
    /**
     * The instantiation-service format; the callers pair it with the matching tracking format in
     * adFormat.
     */
    public final Enums.AdUnitFormat adUnitFormat;
    public final String bundleId;
    /**
     * The map is kept as passed, not copied.
     */
    public final Map<AdapterDataPrivacyLaw, AdapterConsentStatus> consents;
    public final boolean limitAdTracking;
    public final AdUnitFormat adFormat;
    /**
     * Makes the loaders the waterfall runs: an interstitial or banner loader factory here.
     */
    public final WaterfallAdapterFactory adapterFactory;
    /**
     * What kind of load this is, for its diagnostics.
     */
    public final String requestType;

    public AdUnitRequest(String adUnitId, Enums.AdUnitFormat adUnitFormat, String bundleId,
                         Map<AdapterDataPrivacyLaw, AdapterConsentStatus> consents, boolean limitAdTracking,
                         AdUnitFormat adFormat, WaterfallAdapterFactory adapterFactory, String requestType) {
        this.adUnitId = adUnitId;
        this.adUnitFormat = adUnitFormat;
        this.bundleId = bundleId;
        this.consents = consents;
        this.limitAdTracking = limitAdTracking;
        this.adFormat = adFormat;
        this.adapterFactory = adapterFactory;
        this.requestType = requestType;
    }
}
