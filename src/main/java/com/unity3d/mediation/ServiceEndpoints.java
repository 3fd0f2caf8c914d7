/*
 * Fixed table mapping each service type to its base address, kept in insertion order by a
 * LinkedHashMap; the tracking and diagnostics entries share the same address.
 */
package com.unity3d.mediation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ServiceEndpoints implements ServiceUrlProvider {
    public final Map<ServiceType, String> endpoints = new LinkedHashMap<>();

    public ServiceEndpoints() {
        endpoints.put(ServiceType.INSTANTIATION, "https://mediation-instantiation.ads.example");
        endpoints.put(ServiceType.TRACKING, "https://mediation-tracking.ads.example");
        endpoints.put(ServiceType.DIAGNOSTICS, "https://mediation-tracking.ads.example");
        endpoints.put(ServiceType.S2S, "");
    }
}
