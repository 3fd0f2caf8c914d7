package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;

/**
 * How a network adapter reports the end of its initialization.
 */
public interface IMediationInitializationListener {
    void onInitialized();

    /**
     * error can only be UNKNOWN; the message carries any detail.
     */
    void onFailed(AdapterInitializationError error, String message);
}
