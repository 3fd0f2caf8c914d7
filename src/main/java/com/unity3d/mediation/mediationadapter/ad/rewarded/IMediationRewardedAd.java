/*
 * A rewarded ad whose load reports through IMediationAdLoadListener.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;

public interface IMediationRewardedAd {
    void load(IMediationAdLoadListener listener);
}
