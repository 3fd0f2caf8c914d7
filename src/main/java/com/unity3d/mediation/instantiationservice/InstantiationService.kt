/*
 * Declares two blocking calls to the instantiation service; each sends the app's consents and
 * fails with IOException.
 */
package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw
import java.io.IOException

/**
 * The service that starts the SDK and gives each ad unit its configuration.
 */
interface InstantiationService {
    /**
     * bundleId and the adapter list may be null; each AdapterConfig carries one network's token
     * and versions.
     */
    @Throws(IOException::class)
    fun requestConfiguration(
        adUnitId: String,
        bundleId: String?,
        adapterConfigurations: ArrayList<AdapterConfig>?,
        consents: Map<AdapterDataPrivacyLaw, AdapterConsentStatus>,
        limitAdTracking: Boolean,
    ): Sdk.ConfigurationResponse

    @Throws(IOException::class)
    fun requestInitialization(
        consents: Map<AdapterDataPrivacyLaw, AdapterConsentStatus>,
    ): Sdk.InitializationResponse
}
