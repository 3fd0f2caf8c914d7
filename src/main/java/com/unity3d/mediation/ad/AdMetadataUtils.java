package com.unity3d.mediation.ad;

import android.os.SystemClock;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;

/**
 * Times, network names and adapter versions for the SDK's reports.
 */
public final class AdMetadataUtils {
    private AdMetadataUtils() {
    }

    /**
     * Monotonic and counting deep sleep, so durations survive wall-clock changes. It cannot be
     * compared with currentTimestamp.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since {@code start}, a value of {@link #elapsedRealtime()}.
     */
    public static long elapsedMillisSince(long start) {
        // Example: start 1000 and now 4500 give 3500.
        return elapsedRealtime() - start;
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The network of that name, or null for a name no network has.
     */
    public static AdNetwork toAdNetwork(Enums.AdNetworkName name) {
        for (AdNetwork adNetwork : AdNetwork.values()) {
            // Matched by constant name, so an AdNetworkName maps only to an AdNetwork spelled
            // exactly alike.
            if (adNetwork.name().equals(name.name())) {
                return adNetwork;
            }
        }
        return null;
    }

    /**
     * The registered adapter's version, or an empty string when the network has none.
     */
    public static String getAdapterVersion(Enums.AdNetworkName name) {
        AdapterSummary summary = summaryOf(name);
        return summary == null ? "" : summary.getAdapterSDKVersion();
    }

    /**
     * The network SDK's version as the registered adapter gives it, or an empty string.
     */
    public static String getSdkVersion(Enums.AdNetworkName name) {
        AdapterSummary summary = summaryOf(name);
        return summary == null ? "" : summary.getAdNetworkSDKVersion();
    }

    private static AdapterSummary summaryOf(Enums.AdNetworkName name) {
        AdNetwork adNetwork = toAdNetwork(name);
        // Null when the name maps to no network, or when that network has no registered summary.
        return adNetwork == null ? null : MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(adNetwork);
    }
}
