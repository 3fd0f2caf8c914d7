/*
 * Holds at most one adapter and one version summary per network in a process-wide object, and
 * hands the adapter back typed by the kind of ad asked for.
 */
package com.unity3d.mediation.mediationadapter

import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAdapter
import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAdapter
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * The network adapters the app registers, one per network.
 */
object MediationAdaptersManager {
    /**
     * The values are typed Any so one object may serve several formats; each getter below casts
     * with as?, so it returns null both when nothing is registered and when the adapter lacks that
     * interface.
     */
    private val adapters = ConcurrentHashMap<AdNetwork, Any>()
    private val summaries = ConcurrentHashMap<AdNetwork, AdapterSummary>()

    /**
     * Registers [adapter] for [adNetwork], replacing any earlier one.
     */
    fun registerAdapter(adNetwork: AdNetwork, adapter: Any, summary: AdapterSummary) {
        // The two maps are written one after the other, so a reader in between can see the new
        // adapter with the old summary.
        adapters[adNetwork] = adapter
        summaries[adNetwork] = summary
    }

    fun getInfoForAdNetwork(adNetwork: AdNetwork): AdapterSummary? = summaries[adNetwork]

    fun getInitializationAdapterForAdNetwork(adNetwork: AdNetwork): IMediationInitializationAdapter? =
        adapters[adNetwork] as? IMediationInitializationAdapter

    fun getInterstitialAdAdapterForAdNetwork(adNetwork: AdNetwork): IMediationInterstitialAdapter? =
        adapters[adNetwork] as? IMediationInterstitialAdapter

    fun getRewardedAdAdapterForAdNetwork(adNetwork: AdNetwork): IMediationRewardedAdapter? =
        adapters[adNetwork] as? IMediationRewardedAdapter

    fun getBannerAdapterForAdNetwork(adNetwork: AdNetwork): IMediationBannerAdapter? =
        adapters[adNetwork] as? IMediationBannerAdapter

    /**
     * The adapter registered for [adNetwork], of whatever kinds of ad it serves, or null.
     */
    fun getAdapter(adNetwork: AdNetwork): Any? = adapters[adNetwork]
}
