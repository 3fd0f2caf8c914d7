/*
 * Ties an interstitial ad to its WaterfallLoadRequest: a successful load hands that ad to
 * onAdLoaded, and a failure passes the adapter's error and message on.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

public class InterstitialAdLoadListener extends WaterfallAdLoadListener {
    public InterstitialAdLoadListener(WaterfallAdapterFactory factory, WaterfallLoadRequest loadRequest, IMediationInterstitialAd ad) {
        super(loadRequest, ad);
    }
}
