package com.unity3d.mediation.mediationadapter.ad;

import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;

/**
 * How a network adapter reports the end of an ad's load.
 */
public interface IMediationAdLoadListener {
    void onLoaded();

    /**
     * The failure outcome of a load, with the adapter's reason.
     */
    void onFailed(AdapterLoadError error, String message);
}
