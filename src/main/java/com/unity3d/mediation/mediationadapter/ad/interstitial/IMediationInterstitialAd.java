/*
 * An interstitial ad whose load reports through IMediationAdLoadListener.
 */
package com.unity3d.mediation.mediationadapter.ad.interstitial;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;

public interface IMediationInterstitialAd {
    void load(IMediationAdLoadListener listener);
}
