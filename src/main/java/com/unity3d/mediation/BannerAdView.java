/*
 * A FrameLayout that shows one banner at a time for one ad unit and can replace it with a
 * refreshed one. load calls the AdUnit state machine on the caller's thread. Then, on a
 * single-thread executor, it fetches the unit's configuration with freshly requested
 * header-bidding tokens and starts a BannerLoad. A successful waterfall result goes to a
 * BannerAdViewReadyListener, and a failure goes to handleLoadFailure, which posts to the listener
 * on the main thread and opens loadLatch. refresh starts a new BannerLoad from the configuration,
 * request and tracking event it is given.
 */
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.ad.AdUnit;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.ad.banner.IMediationBannerAd;
import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;
import com.unity3d.mediation.utilities.ViewVisibilityObserver;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;
import com.unity3d.mediation.waterfallservice.WaterfallResult;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shows the banners of one ad unit: {@link #load()} fetches the unit's configuration and runs its
 * waterfall, and a configuration with a refresh interval replaces the banner after each interval.
 */
public class BannerAdView extends FrameLayout {
    public final Activity activity;
    public final String adUnitId;
    public final BannerAdViewSize size;
    public final ConfigurationFetcher configurationFetcher;
    public final HeaderBiddingTokenManager tokenManager;
    public final WaterfallRequestListener waterfall;
    /**
     * volatile because it is set from the app's thread and read inside main-thread posts;
     * handleLoadFailure reads it once into a local, so the null check and the call see the same
     * listener.
     */
    public volatile IBannerAdViewListener listener;

    /**
     * Tracks the view's AdState; load checks it, and a failed first load resets LOADING to
     * UNLOADED.
     */
    public final AdUnit stateMachine;
    /**
     * One thread runs the blocks submitted by load and refresh one at a time, in submission order.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public final ScheduledExecutorService refreshScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Delivers listener callbacks on the main thread, where Android view work must happen.
     */
    public final Handler mainThreadRunner = new Handler(Looper.getMainLooper());
    /**
     * While null, a failed refresh schedules no next refresh.
     */
    public RefreshTimer refreshTimer;
    public volatile long lastLoadTimeMillis;
    public final AtomicReference<String> adRequestId = new AtomicReference<>();
    /**
     * Refresh loads are numbered from this value: a refresh started while it holds 2 runs with
     * count 3, which handleLoadFailure treats as a refresh because 3 is above 1.
     */
    public final AtomicInteger refreshCount = new AtomicInteger();
    public final AtomicReference<ViewVisibilityObserver> visibilityObserver = new AtomicReference<>();
    /**
     * Released once the first load has its banner or has failed.
     */
    public final CountDownLatch loadLatch = new CountDownLatch(1);

    /**
     * Only creates the AdUnit state machine for this id; nothing loads until load is called.
     */
    public BannerAdView(Activity activity, String adUnitId, BannerAdViewSize size,
                        ConfigurationFetcher configurationFetcher, HeaderBiddingTokenManager tokenManager,
                        WaterfallRequestListener waterfall) {
        super(activity);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.size = size;
        this.configurationFetcher = configurationFetcher;
        this.tokenManager = tokenManager;
        this.waterfall = waterfall;
        this.stateMachine = new AdUnit(adUnitId);
    }

    /**
     * Loads the first banner; throws {@link com.unity3d.mediation.ad.AdStateException} unless the
     * view is still unloaded.
     */
    public void load() {
        // Runs on the caller's thread before any background work, so a load on a view that is not
        // unloaded throws at once rather than inside the executor.
        stateMachine.load();
        executorService.submit(() -> {
            // Each load gets a new request id, shared by its configuration fetch and its waterfall
            // run.
            String requestId = UUID.randomUUID().toString();
            TrackingEvent trackingEvent = new TrackingEvent();
            // The request carries the app's current privacy status and a banner loader factory
            // built for this view's size; limit-ad-tracking is false.
            AdUnitRequest request = new AdUnitRequest(adUnitId, Enums.AdUnitFormat.AD_UNIT_FORMAT_BANNER,
                    activity.getPackageName(), DataPrivacy.getAdapterPrivacyStatus(activity), false,
                    AdUnitFormat.AD_UNIT_FORMAT_BANNER,
                    new BannerAdLoaderFactory(activity, size, new BannerRequestConfig()), "LOAD");
            try {
                // Tokens for this unit as a banner are fetched just before the configuration; the
                // refresh interval read from the response travels with the load, and the first
                // load runs as count 1.
                Sdk.ConfigurationResponse configuration = configurationFetcher.fetchConfiguration(request, requestId,
                        tokenManager.getHeaderBiddingTokens(adUnitId,
                                com.unity3d.mediation.mediationadapter.AdUnitFormat.BANNER));
                new BannerLoad(configuration, request, trackingEvent,
                        configuration.getAdUnit().getRefreshIntervalMillis(), 1, requestId).run();
            } catch (LoadException e) {
                // A LoadException reaches handleLoadFailure as a failed first load with no
                // waterfall request, no configuration and an interval of 0, so no refresh is
                // scheduled.
                handleLoadFailure(null, null, request, trackingEvent, 0, 1, e.error, e.getMessage());
            }
        });
    }

    /**
     * Runs the waterfall again; its banner replaces the one shown.
     */
    public void refresh(WaterfallLoadRequest loadRequest, Sdk.ConfigurationResponse configurationResponse,
                        AdUnitRequest loadConfig, TrackingEvent trackingInfo, long refreshIntervalMillis) {
        // Uses the same executor as load, so a refresh waits for any earlier block to finish; each
        // refresh gets a new request id and the count refreshCount plus one.
        executorService.submit(() -> new BannerLoad(configurationResponse, loadConfig, trackingInfo,
                refreshIntervalMillis, refreshCount.get() + 1, UUID.randomUUID().toString()).run());
    }

    /**
     * Tells the listener that a load, or a refresh when {@code refreshCount} is above 1, failed; a
     * failed first load leaves the view unloaded, so that it can load again, and a failed refresh
     * schedules the next one.
     */
    public void handleLoadFailure(WaterfallLoadRequest loadRequest, Sdk.ConfigurationResponse configurationResponse,
                                  AdUnitRequest loadConfig, TrackingEvent trackingInfo, long refreshIntervalMillis,
                                  int refreshCount, LoadError error, String message) {
        Logger.warning("Banner of ad unit " + adUnitId + " failed to load: " + error + " " + message);
        // Only LOADING goes back to UNLOADED; a view in another state, such as LOADED during a
        // failed refresh, keeps its state and the banner it shows.
        if (stateMachine.getState() == AdState.LOADING) {
            stateMachine.setState(AdState.UNLOADED);
        }
        // Schedules the next refresh only for a failed refresh with a positive interval and a
        // timer: with count 2 and an interval of 30000, the timer is set for 30000 ms, while a
        // failed first load, count 1, schedules nothing.
        if (refreshCount > 1 && refreshIntervalMillis > 0 && refreshTimer != null) {
            refreshTimer.schedule(refreshIntervalMillis);
        }
        // Posts to the main thread; a count above 1 is reported as a refresh with its error, and
        // any other count as a failed load.
        mainThreadRunner.post(() -> {
            IBannerAdViewListener bannerListener = listener;
            if (bannerListener == null) {
                return;
            }
            if (refreshCount > 1) {
                bannerListener.onBannerAdViewRefreshed(this, error, message);
            } else {
                bannerListener.onBannerAdViewFailedLoad(this, error, message);
            }
        });
        // Counted down on every failure, first load or refresh; once the count reaches zero,
        // further calls change nothing.
        loadLatch.countDown();
    }

    /**
     * A banner view shows one banner: a new one replaces the one shown.
     */
    @Override
    public void addView(View child) {
        // Removing the old children first keeps at most one banner in the layout when a new one
        // arrives through this method.
        removeAllViews();
        super.addView(child);
    }

    /**
     * One run of the waterfall: its banner goes to a {@link BannerAdViewReadyListener}, and its
     * failure to {@link #handleLoadFailure}.
     */
    private final class BannerLoad implements LoadListener {
        final Sdk.ConfigurationResponse configuration;
        final AdUnitRequest request;
        final TrackingEvent trackingEvent;
        final long refreshIntervalMillis;
        final int count;
        final String requestId;
        /**
         * Built in the constructor with this load as its listener; the same object goes to the
         * waterfall and to the success or failure path, so both refer to one request.
         */
        final WaterfallLoadRequest loadRequest;

        BannerLoad(Sdk.ConfigurationResponse configuration, AdUnitRequest request, TrackingEvent trackingEvent,
                   long refreshIntervalMillis, int count, String requestId) {
            this.configuration = configuration;
            this.request = request;
            this.trackingEvent = trackingEvent;
            this.refreshIntervalMillis = refreshIntervalMillis;
            this.count = count;
            this.requestId = requestId;
            this.loadRequest = new WaterfallLoadRequest(configuration, this);
        }

        /**
         * Starts the waterfall with the current elapsed realtime as its start time and the banner
         * format's protobuf number; the result comes back through one of the two callbacks below.
         */
        void run() {
            waterfall.requestWaterfall(loadRequest, this, request, trackingEvent, requestId,
                    AdMetadataUtils.elapsedRealtime(), Enums.AdUnitFormat.AD_UNIT_FORMAT_BANNER.getNumber());
        }

        /**
         * The result is cast to IMediationBannerAd; its view arrives later through a ready
         * listener that receives this load's request, configuration, tracking event, interval,
         * count and id.
         */
        @Override
        public void onLoadSucceeded(Object result, WaterfallResult overrideWaterfallResult) {
            ((IMediationBannerAd) result).getBannerView(new BannerAdViewReadyListener(BannerAdView.this, loadRequest,
                    configuration, request, trackingEvent, refreshIntervalMillis, count, requestId));
        }

        /**
         * Passes this load's count, so a failed refresh is reported as a refresh and may schedule
         * the next one.
         */
        @Override
        public void onLoadFailed(LoadError error, String message) {
            handleLoadFailure(loadRequest, configuration, request, trackingEvent, refreshIntervalMillis, count,
                    error, message);
        }
    }
}
