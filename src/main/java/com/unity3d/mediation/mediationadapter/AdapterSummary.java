package com.unity3d.mediation.mediationadapter;

/**
 * The versions of a network's adapter and of the network's own SDK.
 */
public class AdapterSummary {
    private final String adapterSdkVersion;
    private final String adNetworkSdkVersion;

    public AdapterSummary(String adapterSdkVersion, String adNetworkSdkVersion) {
        this.adapterSdkVersion = adapterSdkVersion;
        this.adNetworkSdkVersion = adNetworkSdkVersion;
    }

    /**
     * Returns the first constructor argument, so the argument order decides what each getter gives
     * back.
     */
    public String getAdapterSDKVersion() {
        return adapterSdkVersion;
    }

    public String getAdNetworkSDKVersion() {
        return adNetworkSdkVersion;
    }
}
