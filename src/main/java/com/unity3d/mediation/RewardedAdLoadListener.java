/*
 * Ties a rewarded ad to its WaterfallLoadRequest: a successful load hands that ad to onAdLoaded,
 * and a failure passes the adapter's error on.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

public class RewardedAdLoadListener extends WaterfallAdLoadListener {
    public RewardedAdLoadListener(WaterfallAdapterFactory factory, WaterfallLoadRequest loadRequest, IMediationRewardedAd ad) {
        super(loadRequest, ad);
    }
}
