/*
 * A waterfall load listener for a banner ad; it passes the load request and the banner ad on to
 * its base class.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAd;
import com.unity3d.mediation.waterfallservice.WaterfallAdapterFactory;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

public class BannerAdLoadListener extends WaterfallAdLoadListener {
    public BannerAdLoadListener(WaterfallAdapterFactory factory, WaterfallLoadRequest loadRequest, IMediationBannerAd ad) {
        super(loadRequest, ad);
    }
}
