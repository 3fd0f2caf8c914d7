/*
 * What MediationAdaptersManager returns for rewarded ads: it builds an ad for an activity and an
 * adapter configuration.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

public interface IMediationRewardedAdapter {
    /**
     * A new IMediationRewardedAd.
     */
    IMediationRewardedAd createAd(Activity activity, MediationAdapterConfiguration configuration);
}
