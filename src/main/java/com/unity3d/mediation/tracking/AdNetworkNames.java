package com.unity3d.mediation.tracking;

import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * The name a network is reported under.
 */
public final class AdNetworkNames {
    private AdNetworkNames() {
    }

    public static String getName(AdNetwork adNetwork) {
        // The enum constant name, for example ADMOB, so renaming a constant changes reports.
        return adNetwork.name();
    }
}
