/*
 * Builds banner ad loaders for the waterfall. createLoader picks the banner adapter for one ad
 * network, and the returned AdLoader creates and loads a new banner ad each time it runs. Each
 * load combines a copy of the waterfall's mediation parameters with the activity's current privacy
 * consent into one adapter configuration. A BannerAdLoadListener then reports the result back
 * against the load request.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.util.Size;

import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAd;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAdapter;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.waterfallservice.AdLoader;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

public class BannerAdLoaderFactory implements WaterfallAdapterFactory {
    public final Activity activity;
    public final BannerAdViewSize bannerSize;
    public final BannerRequestConfig bannerRequestConfig;

    public BannerAdLoaderFactory(Activity activity, BannerAdViewSize bannerSize, BannerRequestConfig bannerRequestConfig) {
        this.activity = activity;
        this.bannerSize = bannerSize;
        this.bannerRequestConfig = bannerRequestConfig;
    }

    @Override
    public AdLoader createLoader(AdNetwork adNetwork) {
        // Looked up once per createLoader call and captured by the lambda, so every load through
        // the returned loader uses the same adapter instance.
        IMediationBannerAdapter adapter = MediationAdaptersManager.INSTANCE.getBannerAdapterForAdNetwork(adNetwork);

        return (loadRequest, mediationParameters) -> {
            // Copied into a fresh HashMap so the adapter configuration does not share the
            // waterfall's parameter map.
            Map<String, Object> mediationAdapterParameters = new HashMap<>(mediationParameters);
            // Read at load time, not when the loader is created, so consent changes made between
            // loads are picked up.
            Map<AdapterDataPrivacyLaw, AdapterConsentStatus> adapterPrivacyStatus = DataPrivacy.getAdapterPrivacyStatus(activity);
            MediationAdapterConfiguration mediationAdapterConfiguration = new MediationAdapterConfiguration(
                    mediationAdapterParameters, adapterPrivacyStatus
            );

            IMediationBannerAd bannerAd = adapter.createBannerAd(
                    activity,
                    new Size(bannerSize.getWidth(), bannerSize.getHeight()),
                    mediationAdapterConfiguration
            );

            bannerAd.load(new BannerAdLoadListener(this, loadRequest, bannerAd));
        };
    }


    @Override
    public Class getAdapterType() {
        return IMediationBannerAdapter.class;
    }
}
