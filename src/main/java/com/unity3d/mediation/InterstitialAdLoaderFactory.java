/*
 * Builds interstitial ad loaders for the waterfall. createLoader picks the interstitial adapter
 * for one ad network. Each run of the returned AdLoader creates a new interstitial ad from the
 * activity and an adapter configuration, then loads it with an InterstitialAdLoadListener tied to
 * the load request. The configuration merges a copy of the mediation parameters with privacy
 * consent read from the activity at load time.
 */
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.waterfallservice.AdLoader;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdLoaderFactory implements WaterfallAdapterFactory {
    public final Activity activity;

    public InterstitialAdLoaderFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public AdLoader createLoader(AdNetwork adNetwork) {
        // Resolved once when the loader is created; every load through this loader reuses it.
        IMediationInterstitialAdapter adapter = MediationAdaptersManager.INSTANCE.getInterstitialAdAdapterForAdNetwork(adNetwork);

        return (loadRequest, mediationParameters) -> {
            Map<String, Object> mediationAdapterParameters = new HashMap<>(mediationParameters);
            Map<AdapterDataPrivacyLaw, AdapterConsentStatus> adapterPrivacyStatus = DataPrivacy.getAdapterPrivacyStatus(activity);
            MediationAdapterConfiguration mediationAdapterConfiguration = new MediationAdapterConfiguration(
                    mediationAdapterParameters, adapterPrivacyStatus
            );

            IMediationInterstitialAd interstitialAd = adapter.createAd(activity, mediationAdapterConfiguration);
            // The listener holds the factory, the request and this ad, linking the load outcome to
            // this waterfall request.
            interstitialAd.load(new InterstitialAdLoadListener(this, loadRequest, interstitialAd));
        };
    }

    @Override
    public Class getAdapterType() {
        return IMediationInterstitialAdapter.class;
    }
}
