package com.unity3d.mediation.mediationadapter

import java.util.concurrent.ConcurrentHashMap

/**
 * The network adapters the app registers, one per network.
 */
object MediationAdaptersManager {
    private val adapters = ConcurrentHashMap<AdNetwork, Any>()
    private val summaries = ConcurrentHashMap<AdNetwork, AdapterSummary>()

    /**
     * Registers [adapter] for [adNetwork], replacing any earlier one.
     */
    fun registerAdapter(adNetwork: AdNetwork, adapter: Any, summary: AdapterSummary) {
        adapters[adNetwork] = adapter
        summaries[adNetwork] = summary
    }

    fun getInfoForAdNetwork(adNetwork: AdNetwork): AdapterSummary? = summaries[adNetwork]

    fun getInitializationAdapterForAdNetwork(adNetwork: AdNetwork): IMediationInitializationAdapter? =
        adapters[adNetwork] as? IMediationInitializationAdapter
}
