package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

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
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;

import java.util.UUID;

/**
 * Stand-in for an ad network's adapter and SDK, which are not part of this project: it starts,
 * gives a header-bidding token once started, and serves banner, interstitial and rewarded ads
 * that load at once and show a plain coloured view (a blue banner, a green full-screen ad).
 */
public final class StandInAdapter implements IMediationInitializationAdapter, IMediationBannerAdapter,
        IMediationInterstitialAdapter, IMediationRewardedAdapter {

    private volatile boolean initialized;

    @Override
    public void initialize(Context context, IMediationInitializationListener listener,
                           MediationAdapterConfiguration configuration) {
        initialized = true;
        listener.onInitialized();
    }

    @Override
    public void getHeaderBiddingToken(Context context, AdUnitFormat adUnitFormat,
                                      IHeaderBiddingTokenFetchListener listener) {
        if (initialized) {
            listener.onHeaderBiddingTokenReceived(adUnitFormat + "-" + UUID.randomUUID());
        } else {
            listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.NO_TOKEN, "The network was not started.");
        }
    }

    @Override
    public IMediationBannerAd createBannerAd(Activity activity, Size size, MediationAdapterConfiguration configuration) {
        Ad ad = new Ad(activity, Color.BLUE, size.getWidth(), size.getHeight());
        return new IMediationBannerAd() {
            @Override
            public void load(IMediationAdLoadListener listener) {
                ad.load(listener);
            }

            @Override
            public void getBannerView(OnBannerViewReadyListener listener) {
                listener.onBannerViewReady(ad.view);
            }
        };
    }

    /**
     * An interstitial or rewarded ad: both show full screen.
     */
    @Override
    public Ad createAd(Activity activity, MediationAdapterConfiguration configuration) {
        return new Ad(activity, Color.GREEN, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * An ad whose view is one solid colour.
     */
    public static final class Ad implements IMediationInterstitialAd, IMediationRewardedAd {
        public final View view;

        Ad(Activity activity, int color, int width, int height) {
            view = new View(activity);
            view.setBackgroundColor(color);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        @Override
        public void load(IMediationAdLoadListener listener) {
            listener.onLoaded();
        }
    }
}
