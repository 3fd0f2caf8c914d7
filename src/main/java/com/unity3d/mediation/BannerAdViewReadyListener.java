/*
 * Handles a banner view becoming ready after a waterfall load and moves the BannerAdView forward:
 * state, display, refresh scheduling and release of waiters. The adapter callback only queues work
 * on the banner's executor. That work updates state and timers, then posts the actual view
 * insertion to the main-thread runner. Every load parameter is kept, so a later refresh or a
 * failed insertion can rerun the load with the same request, configuration and tracking data.
 */
package com.unity3d.mediation;

import android.os.SystemClock;
import android.view.View;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAd;
import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.utilities.ViewVisibilityObserver;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;

public class BannerAdViewReadyListener implements IMediationBannerAd.OnBannerViewReadyListener {
    public final BannerAdView bannerAdView;
    public final WaterfallLoadRequest waterfallRequest;
    public final Sdk.ConfigurationResponse configurationResponse;
    public final AdUnitRequest loadConfig;
    public final TrackingEvent trackingInfo;
    public final long refreshIntervalMillis;
    /**
     * Values of 1 or less fire the loaded callback when shown; higher values fire the refreshed
     * callback.
     */
    public final int refreshCount;
    public final String adRequestId;

    public BannerAdViewReadyListener(
            BannerAdView bannerAdView,
            WaterfallLoadRequest loadRequest,
            Sdk.ConfigurationResponse configurationResponse,
            AdUnitRequest loadConfig,
            TrackingEvent trackingInfo,
            long refreshIntervalMillis,
            int refreshCount,
            String adRequestId
    ) {
        this.bannerAdView = bannerAdView;
        this.waterfallRequest = loadRequest;
        this.configurationResponse = configurationResponse;
        this.loadConfig = loadConfig;
        this.trackingInfo = trackingInfo;
        this.refreshIntervalMillis = refreshIntervalMillis;
        this.refreshCount = refreshCount;
        this.adRequestId = adRequestId;
    }

    @Override
    public void onBannerViewReady(View bannerView) {
        // Returns to the adapter right away; all bookkeeping runs on the banner's executor.
        bannerAdView.executorService.submit(() -> handleBannerViewReady(
                bannerView, waterfallRequest, configurationResponse, loadConfig, trackingInfo,
                refreshIntervalMillis, refreshCount, adRequestId
        ));
    }

    private void handleBannerViewReady(
            View bannerView,
            WaterfallLoadRequest loadRequest,
            Sdk.ConfigurationResponse configurationResponse,
            AdUnitRequest loadConfig,
            TrackingEvent trackingInfo,
            long refreshIntervalMillis,
            int refreshCount,
            String adRequestId
    ) {
        // Only a LOADING banner becomes LOADED; any other state, such as SHOWING from an earlier
        // load, is left unchanged.
        if (bannerAdView.stateMachine.getState() == AdState.LOADING) {
            bannerAdView.stateMachine.setState(AdState.LOADED);
        }

        bannerAdView.mainThreadRunner.post(
                () -> showBannerView(bannerView, loadRequest, configurationResponse, loadConfig, trackingInfo, refreshIntervalMillis, refreshCount)
        );
        bannerAdView.lastLoadTimeMillis = SystemClock.elapsedRealtime();

        // A zero or negative interval turns refresh off. For example, 30000 schedules a refresh 30
        // seconds out, and that refresh reuses this load's request, configuration and tracking
        // data.
        if (refreshIntervalMillis > 0) {
            Runnable r = () -> {
                bannerAdView.refresh(loadRequest, configurationResponse, loadConfig, trackingInfo, refreshIntervalMillis);
            };

            // One timer is created per BannerAdView and reused, so later loads call schedule on it
            // again instead of adding timers.
            if (bannerAdView.refreshTimer == null) {
                bannerAdView.refreshTimer = new RefreshTimer(bannerAdView.refreshScheduler, r);
            }
            bannerAdView.refreshTimer.schedule(refreshIntervalMillis);
        }

        // The request id and refresh count are stored before the countdown, so a thread woken by
        // loadLatch sees this load's values.
        bannerAdView.adRequestId.set(adRequestId);
        bannerAdView.refreshCount.set(refreshCount);
        bannerAdView.loadLatch.countDown();
    }

    private void showBannerView(
            final View bannerView,
            WaterfallLoadRequest waterfallLoadRequest,
            Sdk.ConfigurationResponse configurationResponse,
            AdUnitRequest loadConfig,
            TrackingEvent trackingInfo,
            long refreshIntervalMillis,
            int refreshCount
    ) {
        // 1. Attach new listener
        ViewVisibilityObserver visibilityObserver = new ViewVisibilityObserver(bannerView);
        // The visibility observer runs only while the view is attached: it starts on attach and
        // stops on detach.
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                visibilityObserver.start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                visibilityObserver.stop();
            }
        });
        bannerAdView.visibilityObserver.set(visibilityObserver);

        // 2. Show new banner
        try {
            // If adding the view throws, the failure is handed to the load-failure path and the
            // listener callbacks below are skipped.
            bannerAdView.addView(bannerView);
        } catch (Exception e) {
            Logger.severe("BannerAdView show failure.", e);
            bannerAdView.handleLoadFailure(
                    waterfallLoadRequest,
                    configurationResponse,
                    loadConfig,
                    trackingInfo,
                    refreshIntervalMillis,
                    refreshCount,
                    LoadError.UNKNOWN,
                    e.getMessage()
            );
            return;
        }

        final IBannerAdViewListener bannerAdViewLoadListener = bannerAdView.listener;
        if (bannerAdViewLoadListener != null) {
            // Example: refreshCount 1 calls onBannerAdViewLoaded, while refreshCount 2 or more
            // calls onBannerAdViewRefreshed with null for both extra arguments.
            if (refreshCount > 1) {
                bannerAdViewLoadListener.onBannerAdViewRefreshed(bannerAdView, null, null);
            } else {
                bannerAdViewLoadListener.onBannerAdViewLoaded(bannerAdView);
            }
        }

        // SHOWING is set only when the BannerAdView is already in a window; otherwise the state
        // stays as handleBannerViewReady left it.
        if (bannerAdView.isAttachedToWindow()) {
            bannerAdView.stateMachine.setState(AdState.SHOWING);
        }
    }
}
