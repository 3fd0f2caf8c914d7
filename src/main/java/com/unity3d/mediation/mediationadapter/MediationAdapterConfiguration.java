/*
 * Carries an adapter's parameters and its consent per privacy law into initialize, createAd and
 * createBannerAd.
 */
package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;

import java.util.Map;

/**
 * What a network adapter is handed: its parameters and the app's privacy consent.
 */
public class MediationAdapterConfiguration {
    private final Map<String, Object> parameters;
    /**
     * Has the same shape as the map DataPrivacy.getAdapterPrivacyStatus builds: a law with no
     * recorded consent is absent.
     */
    private final Map<AdapterDataPrivacyLaw, AdapterConsentStatus> privacy;

    public MediationAdapterConfiguration(Map<String, Object> parameters,
                                         Map<AdapterDataPrivacyLaw, AdapterConsentStatus> privacy) {
        // Both maps are kept by reference, not copied, so later changes to the caller's maps show
        // through the getters.
        this.parameters = parameters;
        this.privacy = privacy;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<AdapterDataPrivacyLaw, AdapterConsentStatus> getPrivacy() {
        return privacy;
    }
}
