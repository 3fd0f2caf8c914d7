package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;

import java.util.Map;

/**
 * One ad unit's configuration request: the unit, the format it must have, and the app's privacy
 * settings for it.
 */
public class AdUnitRequest {
    public final String adUnitId;
    public final Enums.AdUnitFormat adUnitFormat;
    public final String bundleId;
    public final Map<AdapterDataPrivacyLaw, AdapterConsentStatus> consents;
    public final boolean limitAdTracking;

    public AdUnitRequest(String adUnitId, Enums.AdUnitFormat adUnitFormat, String bundleId,
                         Map<AdapterDataPrivacyLaw, AdapterConsentStatus> consents, boolean limitAdTracking) {
        this.adUnitId = adUnitId;
        this.adUnitFormat = adUnitFormat;
        this.bundleId = bundleId;
        this.consents = consents;
        this.limitAdTracking = limitAdTracking;
    }
}
