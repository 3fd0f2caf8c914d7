/*
 * A network's banner: its load reports through IMediationAdLoadListener, and its view arrives
 * later through OnBannerViewReadyListener rather than as a return value.
 */
package com.unity3d.mediation.mediationadapter.ad.banner;

import android.view.View;

import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;

public interface IMediationBannerAd {
    void load(IMediationAdLoadListener listener);

    /**
     * Hands the loaded banner's view to the listener.
     */
    void getBannerView(OnBannerViewReadyListener listener);

    interface OnBannerViewReadyListener {
        void onBannerViewReady(View bannerView);
    }
}
