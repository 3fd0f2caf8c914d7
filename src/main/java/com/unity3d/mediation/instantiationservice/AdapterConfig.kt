package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.instantiationservice.v1.proto.Enums

/**
 * One network's header-bidding token and adapter details, sent with a configuration request.
 */
class AdapterConfig(
    val adNetworkName: Enums.AdNetworkName,
    val token: String,
    initParameters: Map<String, Any?>,
    val adNetworkAdapterVersion: String,
    val adNetworkSdkVersion: String,
) {
    /**
     * The adapter's init parameters, written as text.
     */
    val extra: Map<String, String> = initParameters.mapValues { it.value.toString() }
}
