package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

/**
 * Passes a network adapter's load outcome for {@code ad} to the load request it was made for.
 */
public class WaterfallAdLoadListener implements IMediationAdLoadListener {
    public final WaterfallLoadRequest loadRequest;
    /**
     * Typed Object so the interstitial and rewarded listeners share this class.
     */
    public final Object ad;

    public WaterfallAdLoadListener(WaterfallLoadRequest loadRequest, Object ad) {
        this.loadRequest = loadRequest;
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        loadRequest.onAdLoaded(ad);
    }

    @Override
    public void onFailed(AdapterLoadError error, String message) {
        // The adapter's error and message reach the request unchanged.
        loadRequest.onAdFailedToLoad(error, message);
    }
}
