/*
 * Runs waterfalls and banners end to end with two ScriptedAdapter instances registered in the
 * adapter manager. The ADMOB one always fails its loads, and the VUNGLE one loads until a test
 * tells it to fail. Full-screen loads go straight to the WaterfallRequestHandler with a
 * configuration built in the test. Banners fetch theirs from the local server through the
 * instantiation client, so banner tests must queue a reply or failure first. Results are read from
 * the listener strings in heard, the tracking and diagnostic posts the server records, and the
 * banner view's children and state.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.tracking.HttpTrackingEventSender;
import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;
import com.unity3d.mediation.waterfallservice.WaterfallResult;
import com.unity3d.mediation.waterfallservice.WaterfallServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;

public class WaterfallAndBannerTest extends WithLocalServer {
    private Activity activity;
    private HttpTrackingEventSender trackingSender;
    private WaterfallRequestHandler handler;
    private final ScriptedAdapter failing = new ScriptedAdapter();
    private final ScriptedAdapter loading = new ScriptedAdapter();
    /**
     * Listener callbacks, in the order heard: "failed <error>", "loaded" and "refreshed <error>".
     * A successful refresh shows up as "refreshed null".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        trackingSender = new HttpTrackingEventSender(sdk.endpoints, sdk.sender);
        handler = new WaterfallRequestHandler(sdk.tracker, trackingSender, new WaterfallServiceImpl(sdk.tracker));
        failing.loadFails = true;
        // The manager is a shared instance, so each test's setup registers its own fresh adapters
        // for the two networks.
        MediationAdaptersManager.INSTANCE.registerAdapter(AdNetwork.ADMOB, failing, new AdapterSummary("1", "1"));
        MediationAdaptersManager.INSTANCE.registerAdapter(AdNetwork.VUNGLE, loading, new AdapterSummary("1", "1"));
    }

    /**
     * Builds one traditional line item per network, in the given order. For VUNGLE that is id
     * "item-VUNGLE" with a "placement" parameter of "p-VUNGLE". refreshMillis becomes the ad
     * unit's refresh interval.
     */
    private static Sdk.ConfigurationResponse configuration(Enums.AdUnitFormat format, long refreshMillis,
                                                           AdNetwork... networks) {
        Sdk.ConfigurationResponse.Builder builder = Sdk.ConfigurationResponse.newBuilder().setAdUnit(
                Sdk.ConfigurationResponse.AdUnit.newBuilder().setAdUnitFormat(format).setRefreshIntervalMillis(refreshMillis));
        for (AdNetwork network : networks) {
            // Each AdNetwork is mapped to the proto network constant of the same name.
            builder.addLineItems(Sdk.ConfigurationResponse.LineItem.newBuilder().setId("item-" + network)
                    .setAdnetworkName(Enums.AdNetworkName.valueOf(network.name()))
                    .setUsageType(Enums.UsageType.TRADITIONAL).putParameters("placement", "p-" + network));
        }
        return builder.build();
    }

    private Object loadFullScreenAd(Enums.AdUnitFormat format, AdNetwork... networks) {
        // A one-element array lets the anonymous listener hand back the ad; a failed waterfall
        // leaves it null.
        Object[] result = new Object[1];
        LoadListener listener = new LoadListener() {
            @Override
            public void onLoadSucceeded(Object ad, WaterfallResult waterfallResult) {
                result[0] = ad;
            }

            @Override
            public void onLoadFailed(LoadError error, String message) {
                heard.add("failed " + error);
            }
        };
        // The tracking format is the proto AdUnitFormat with the same number as the configuration
        // format. The rewarded loader factory is used only for the rewarded format.
        AdUnitRequest request = new AdUnitRequest("unit-1", format, null, Collections.emptyMap(), false,
                AdUnitFormat.forNumber(format.getNumber()), format == Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED
                ? new RewardedAdLoaderFactory(activity) : new InterstitialAdLoaderFactory(activity), "LOAD");
        // The result is read as soon as requestWaterfall returns, so these tests rely on the
        // waterfall finishing within that call; ScriptedAdapter answers synchronously.
        handler.requestWaterfall(new WaterfallLoadRequest(configuration(format, 0, networks), listener), listener,
                request, new TrackingEvent(), "request-1", AdMetadataUtils.elapsedRealtime(), format.getNumber());
        return result[0];
    }

    @Test
    public void aFailedLineItemPassesToTheNextWhoseAdIsTrackedAndReported() throws Exception {
        // The consent set here must reach the adapter through the privacy map of its
        // configuration.
        DataPrivacy.setConsent(activity, AdapterDataPrivacyLaw.CCPA, AdapterConsentStatus.GIVEN);

        // The ADMOB line item is tried first and fails, then the VUNGLE one loads.
        Object ad = loadFullScreenAd(Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL, AdNetwork.ADMOB, AdNetwork.VUNGLE);

        assertSame(loading.ads.get(0), ad);
        assertEquals("p-VUNGLE", loading.configuration.getParameters().get("placement"));
        assertEquals(AdapterConsentStatus.GIVEN, loading.configuration.getPrivacy().get(AdapterDataPrivacyLaw.CCPA));
        List<String> tracked = new ArrayList<>();
        // Four tracking posts are expected: the waterfall request, one load start per line item
        // and one load success. Their order is not fixed, so they are sorted before the check.
        for (int i = 0; i < 4; i++) {
            tracked.add(sdk.nextTrackingEvent());
        }
        Collections.sort(tracked);
        assertEquals(Arrays.asList("ADAPTER_LOADED", "ADAPTER_LOAD_STARTED", "ADAPTER_LOAD_STARTED", "WATERFALL_REQUEST"), tracked);
        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOADED, event.getEventType());
        assertEquals("item-VUNGLE", event.getStringValuesMap().get("LINE_ITEM_ID"));
        // VUNGLE loaded as the second line item, so the loaded depth is its 1-based position, 2.
        assertEquals(2, (int) event.getIntValuesMap().get("WATERFALL_LOADED_DEPTH"));
    }

    @Test
    public void aNetworkWithoutAdapterIsSkippedAndAWaterfallOutOfLineItemsFails() throws Exception {
        // SNAPCHAT has no registered adapter, so it is skipped and VUNGLE loads the rewarded ad.
        Object ad = loadFullScreenAd(Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED, AdNetwork.SNAPCHAT, AdNetwork.VUNGLE);
        assertSame(loading.ads.get(0), ad);
        // Two diagnostics arrive. The missing-adapter one names the rewarded adapter interface by
        // its simple name.
        assertEquals("IMediationRewardedAdapter", sdk.nextDiagnostics(2)
                .get(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER).getStringValuesMap().get("ADAPTER_INTERFACE"));

        // With only the failing ADMOB line item, the waterfall runs out and returns no ad. heard
        // holding just this one entry also shows the first load reported no failure.
        assertNull(loadFullScreenAd(Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL, AdNetwork.ADMOB));
        assertEquals(Collections.singletonList("failed UNKNOWN"), heard);
    }

    private BannerAdView bannerView() {
        // The banner fetches its configuration through the client against the local server and
        // loads through the same handler as full-screen ads.
        BannerAdView view = new BannerAdView(activity, "banner-1", new BannerAdViewSize(320, 50),
                new AdUnitConfigFetcher(sdk.client, trackingSender), new HeaderBiddingTokenFetcher(sdk.tracker), handler);
        view.listener = new IBannerAdViewListener() {
            @Override
            public void onBannerAdViewLoaded(BannerAdView bannerAdView) {
                heard.add("loaded");
            }

            @Override
            public void onBannerAdViewRefreshed(BannerAdView bannerAdView, LoadError error, String message) {
                heard.add("refreshed " + error);
            }

            @Override
            public void onBannerAdViewFailedLoad(BannerAdView bannerAdView, LoadError error, String message) {
                heard.add("failed " + error);
            }
        };
        // Attaches the banner to the live activity's view hierarchy.
        activity.setContentView(view);
        return view;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 checks 20 ms apart, about five seconds, idling Robolectric's main looper each
        // time so work posted to it can run. The assert afterwards fails the test if the condition
        // never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aBannerLoadsAndShowsAndARefreshAfterAFailedOneReplacesIt() throws Exception {
        // A 500 ms refresh interval; each load tries ADMOB, which fails, then VUNGLE.
        sdk.reply(configuration(Enums.AdUnitFormat.AD_UNIT_FORMAT_BANNER, 500, AdNetwork.ADMOB, AdNetwork.VUNGLE));
        BannerAdView view = bannerView();

        view.load();
        // Waits up to five seconds for the banner's load latch.
        assertTrue(view.loadLatch.await(5, TimeUnit.SECONDS));
        waitFor(() -> heard.contains("loaded"));
        // Once the first banner is shown, VUNGLE is made to fail so the next refresh has no line
        // item that loads.
        loading.loadFails = true;
        assertEquals(1, view.getChildCount());
        // ADMOB's failed loads are recorded in failing.ads, so index 0 of loading.ads is the view
        // from the first successful load.
        assertSame(loading.ads.get(0), view.getChildAt(0));
        assertEquals(AdState.SHOWING, view.stateMachine.getState());

        // A refresh with no ad reports its error; after that VUNGLE loads again, and the next
        // refresh reports a null error.
        waitFor(() -> heard.contains("refreshed UNKNOWN"));
        loading.loadFails = false;
        waitFor(() -> heard.contains("refreshed null"));
        // The refresh scheduler is stopped so that no later refresh changes the child before the
        // checks.
        view.refreshScheduler.shutdownNow();
        assertEquals(1, view.getChildCount());
        // The expected loads on VUNGLE's adapter are the first banner, the failed refresh and the
        // refresh that replaced the view. The child count of 1 shows the new view replaced the old
        // one rather than being added beside it.
        assertSame(loading.ads.get(2), view.getChildAt(0));
        assertEquals(AdState.SHOWING, view.stateMachine.getState());
    }

    @Test
    public void aFailedConfigurationFetchReachesTheListener() throws Exception {
        // The configuration fetch gets a 500 instead of a reply.
        sdk.replies.add(new MockResponse().setResponseCode(500));
        BannerAdView view = bannerView();

        view.load();
        assertTrue(view.loadLatch.await(5, TimeUnit.SECONDS));
        waitFor(() -> !heard.isEmpty());

        // The failed fetch reaches the listener as NETWORK_ERROR, and the view goes back to
        // UNLOADED with nothing shown.
        assertEquals(Collections.singletonList("failed NETWORK_ERROR"), heard);
        assertEquals(AdState.UNLOADED, view.stateMachine.getState());
        assertEquals(0, view.getChildCount());
    }
}
