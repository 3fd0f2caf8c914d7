package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

/**
 * What the app hears of its banner view, on the main thread.
 */
public interface IBannerAdViewListener {
    void onBannerAdViewLoaded(BannerAdView bannerAdView);

    /**
     * A refresh replaced the banner, or failed with {@code error}; both are null on success.
     */
    void onBannerAdViewRefreshed(BannerAdView bannerAdView, LoadError error, String message);

    /**
     * A failed load, as against a failed refresh, which goes to onBannerAdViewRefreshed.
     */
    void onBannerAdViewFailedLoad(BannerAdView bannerAdView, LoadError error, String message);
}
