/*
 * What MediationAdaptersManager returns for interstitials: it builds an ad for an activity and an
 * adapter configuration.
 */
package com.unity3d.mediation.mediationadapter.ad.interstitial;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

public interface IMediationInterstitialAdapter {
    /**
     * A new IMediationInterstitialAd.
     */
    IMediationInterstitialAd createAd(Activity activity, MediationAdapterConfiguration configuration);
}
