/*
 * Builds rewarded ad loaders for the waterfall. createLoader picks the rewarded adapter for one ad
 * network. Each run of the returned AdLoader creates a new rewarded ad from the activity and an
 * adapter configuration, then loads it with a RewardedAdLoadListener tied to the load request. The
 * configuration merges a copy of the mediation parameters with privacy consent read from the
 * activity at load time.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.waterfallservice.AdLoader;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

public class RewardedAdLoaderFactory implements WaterfallAdapterFactory {
    public final Activity activity;

    public RewardedAdLoaderFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AdLoader createLoader(AdNetwork adNetwork) {
        // Resolved once per createLoader call; every load through the returned loader reuses this
        // adapter.
        IMediationRewardedAdapter adapter = MediationAdaptersManager.INSTANCE.getRewardedAdAdapterForAdNetwork(adNetwork);

        return (loadRequest, mediationParameters) -> {
            // Copied per load so the adapter configuration gets its own map rather than the
            // waterfall's.
            Map<String, Object> mediationAdapterParameters = new HashMap<>(mediationParameters);
            Map<AdapterDataPrivacyLaw, AdapterConsentStatus> adapterPrivacyStatus = DataPrivacy.getAdapterPrivacyStatus(activity);
            MediationAdapterConfiguration mediationAdapterConfiguration = new MediationAdapterConfiguration(
                    mediationAdapterParameters, adapterPrivacyStatus
            );

            IMediationRewardedAd rewardedAd = adapter.createAd(activity, mediationAdapterConfiguration);
            rewardedAd.load(new RewardedAdLoadListener(this, loadRequest, rewardedAd));
        };
    }

    @Override
    public Class getAdapterType() {
        return IMediationRewardedAdapter.class;
    }
}
