/*
 * Implements the initialization, interstitial, rewarded and banner adapter interfaces in one
 * class. A test registers one instance per network and scripts its answers through package-private
 * fields set before the SDK calls it. Every full-screen or banner load goes through the private
 * load method, which records the ad object in ads and answers the listener at once on the calling
 * thread. The configuration last passed to initialize or createAd is kept so tests can inspect it.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.View;

import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.ad.IMediationAdLoadListener;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAd;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAdapter;
import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.ad.interstitial.IMediationInterstitialAdapter;
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAd;
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedAdapter;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;

import java.util.ArrayList;
import java.util.List;

/**
 * A network adapter for the tests that answers as its fields say: a thrown exception or a failure
 * instead of starting, a token, a failure, or no answer at all, and ads that load or fail.
 */
class ScriptedAdapter implements IMediationInitializationAdapter, IMediationInterstitialAdapter,
        IMediationRewardedAdapter, IMediationBannerAdapter {
    /**
     * When set, initialize stores the configuration and then throws this without calling the
     * listener.
     */
    RuntimeException initThrows;
    boolean initFails;
    String token;
    /**
     * tokenError takes precedence over token. When both are null, getHeaderBiddingToken never
     * calls its listener, which leaves the fetch unanswered.
     */
    HeaderBiddingTokenError tokenError;
    /**
     * Volatile because a test may change it while loads read it on another thread.
     */
    volatile boolean loadFails;
    MediationAdapterConfiguration configuration;
    /**
     * Holds every FullScreenAd or banner View passed to a load, in call order, so tests can
     * compare by identity with what the SDK returns or shows.
     */
    final List<Object> ads = new ArrayList<>();

    @Override
    public void initialize(Context context, IMediationInitializationListener listener,
                           MediationAdapterConfiguration configuration) {
        this.configuration = configuration;
        if (initThrows != null) {
            throw initThrows;
        }
        if (initFails) {
            listener.onFailed(AdapterInitializationError.UNKNOWN, "refused");
        } else {
            listener.onInitialized();
        }
    }

    @Override
    public void getHeaderBiddingToken(Context context, AdUnitFormat adUnitFormat,
                                      IHeaderBiddingTokenFetchListener listener) {
        if (tokenError != null) {
            listener.onHeaderBiddingTokenFailed(tokenError, "no fill");
        } else if (token != null) {
            listener.onHeaderBiddingTokenReceived(token);
        }
    }

    private void load(Object ad, IMediationAdLoadListener listener) {
        // The ad is recorded before the answer and also on failure, so indexes count every
        // attempt. After a success and then a failure, the next success sits at index 2.
        ads.add(ad);
        if (loadFails) {
            listener.onFailed(AdapterLoadError.UNKNOWN, "no fill");
        } else {
            listener.onLoaded();
        }
    }

    class FullScreenAd implements IMediationInterstitialAd, IMediationRewardedAd {
        @Override
        public void load(IMediationAdLoadListener listener) {
            // Passes itself, so the object the SDK gets on success is the very one recorded in
            // ads.
            ScriptedAdapter.this.load(this, listener);
        }
    }

    @Override
    public FullScreenAd createAd(Activity activity, MediationAdapterConfiguration configuration) {
        // This overwrites the configuration stored by initialize.
        this.configuration = configuration;
        return new FullScreenAd();
    }

    @Override
    public IMediationBannerAd createBannerAd(Activity activity, Size size, MediationAdapterConfiguration configuration) {
        // One View per banner ad. Its load records that view, and getBannerView hands back the
        // same view, so a test can match the view being shown against ads.
        View view = new View(activity);
        return new IMediationBannerAd() {
            @Override
            public void load(IMediationAdLoadListener listener) {
                ScriptedAdapter.this.load(view, listener);
            }

            @Override
            public void getBannerView(OnBannerViewReadyListener listener) {
                // Answers at once with the view, whether or not the load succeeded.
                listener.onBannerViewReady(view);
            }
        };
    }
}
