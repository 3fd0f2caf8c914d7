/*
 * Runs one JUnit test under Robolectric that wires the mediation SDK's services to a local server
 * started from a JSON file of ad units. The test then walks an app through initialization, adapter
 * start, header-bidding tokens, an interstitial waterfall load and a banner load, printing each
 * step's outcome numbered 1 to 6. Every client built in the test shares the same endpoints, HTTP
 * sender, session, game info and diagnostic tracker, so all requests reach the one server. Steps
 * build on earlier ones: the interstitial configuration is fetched with the tokens from step 3.
 * main runs the test outside a build tool.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.unity3d.mediation.AdUnitConfigFetcher;
import com.unity3d.mediation.AdUnitRequest;
import com.unity3d.mediation.AdapterInitializer;
import com.unity3d.mediation.AdapterWrapper;
import com.unity3d.mediation.BannerAdView;
import com.unity3d.mediation.BannerAdViewSize;
import com.unity3d.mediation.DataPrivacy;
import com.unity3d.mediation.ExternalData;
import com.unity3d.mediation.HeaderBiddingTokenFetcher;
import com.unity3d.mediation.IBannerAdViewListener;
import com.unity3d.mediation.InterstitialAdLoaderFactory;
import com.unity3d.mediation.LoadListener;
import com.unity3d.mediation.MediationConfig;
import com.unity3d.mediation.RetryBackoffStore;
import com.unity3d.mediation.ServiceEndpoints;
import com.unity3d.mediation.ServiceUrlProvider;
import com.unity3d.mediation.WaterfallRequestHandler;
import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.deviceinfo.DeviceInfo;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.tracking.DiagnosticEventTracker;
import com.unity3d.mediation.tracking.HttpRequestSender;
import com.unity3d.mediation.tracking.HttpTrackingEventSender;
import com.unity3d.mediation.tracking.TrackingEvent;
import com.unity3d.mediation.waterfallservice.WaterfallLoadRequest;
import com.unity3d.mediation.waterfallservice.WaterfallResult;
import com.unity3d.mediation.waterfallservice.WaterfallServiceImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import standin.StandInAdServer;
import standin.StandInAdapter;

/**
 * The app's part, run under Robolectric against the stand-in ad server and network adapter:
 * initialization, adapter start, header-bidding tokens, an interstitial through the waterfall and
 * a banner in a BannerAdView, printing what comes back at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    /**
     * Runs the test class through JUnitCore, prints each failure's stack trace, and exits with
     * status 0 only when the whole run succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(MediationExample.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // try-with-resources closes the server when the run ends or throws; the path is relative
        // to the working directory, so the program must start where the stubs folder lies.
        try (StandInAdServer server = StandInAdServer.start(Paths.get("stubs/services/ad-units.json"))) {
            // The SDK's parts, pointed at the stand-in server.
            ServiceEndpoints endpoints = new ServiceEndpoints();
            // Every service type maps to the same server URL, so initialization, configuration,
            // waterfall and tracking requests all go to this one server.
            for (ServiceUrlProvider.ServiceType type : ServiceUrlProvider.ServiceType.values()) {
                endpoints.endpoints.put(type, server.url());
            }
            Application app = RuntimeEnvironment.getApplication();
            HttpRequestSender sender = new HttpRequestSender();
            SessionInfo session = new SessionInfo();
            GameInfo gameInfo = new GameInfo(app, new ExternalData(app));
            // The game's id, under which the server holds the game's ad units.
            gameInfo.setGameId("example-game");
            DeviceInfo deviceInfo = new DeviceInfo(app);
            // The tracker, the instantiation client and the tracking sender below all share this
            // one sender, session, game info and device info.
            DiagnosticEventTracker tracker = new DiagnosticEventTracker(endpoints, gameInfo, sender, session, deviceInfo);
            InstantiationServiceClient client = new InstantiationServiceClient(gameInfo, endpoints, sender, session,
                    tracker, () -> null, deviceInfo, new RetryBackoffStore());
            HttpTrackingEventSender trackingSender = new HttpTrackingEventSender(endpoints, sender);
            // The same token fetcher goes to the adapter initializer, supplies the interstitial
            // tokens and is handed to the banner view.
            HeaderBiddingTokenFetcher tokens = new HeaderBiddingTokenFetcher(tracker);
            WaterfallRequestHandler waterfall = new WaterfallRequestHandler(tracker, trackingSender,
                    new WaterfallServiceImpl(tracker));
            AdUnitConfigFetcher configurations = new AdUnitConfigFetcher(client, trackingSender);

            // The app registers its network adapter and records its consent.
            MediationAdaptersManager.INSTANCE.registerAdapter(AdNetwork.ADCOLONY, new StandInAdapter(),
                    new AdapterSummary("1.0.0", "2.0.0"));
            // Consent is recorded before any request, so every later read of the privacy status,
            // from initialization to the banner load, comes after it.
            DataPrivacy.setConsent(app, AdapterDataPrivacyLaw.GDPR, AdapterConsentStatus.GIVEN);

            // The response lists the adapter classes the server returns for this game; each one is
            // printed as step 1 with its usage type.
            Sdk.InitializationResponse initialization = client.requestInitialization(DataPrivacy.getAdapterPrivacyStatus(app));
            for (Sdk.InitializationResponse.AdapterClass adapterClass : initialization.getAdapterClassesList()) {
                System.out.println("1. Initialization: adapter class " + adapterClass.getAdnetworkName() + " ("
                        + adapterClass.getUsageType() + ")");
            }

            AdapterInitializer initializer = new AdapterInitializer(tracker, tokens);
            for (Sdk.InitializationResponse.AdapterClass adapterClass : initialization.getAdapterClassesList()) {
                // The network name from the response maps to an AdNetwork, and the adapter is
                // looked up among the registered ones; a lookup that returns null is handled on
                // the next line.
                AdNetwork network = AdMetadataUtils.toAdNetwork(adapterClass.getAdnetworkName());
                IMediationInitializationAdapter adapter =
                        MediationAdaptersManager.INSTANCE.getInitializationAdapterForAdNetwork(network);
                // With no adapter, the initializer still gets the class, but with a null wrapper,
                // and step 2 prints "no adapter registered" instead of a state.
                AdapterWrapper wrapper = adapter == null ? null : new AdapterWrapper(new MediationConfig(app), adapter, network);
                initializer.initializeAdapter(adapterClass, wrapper, new HashMap<>());
                System.out.println("2. Adapter " + network + ": "
                        + (wrapper == null ? "no adapter registered" : wrapper.getInitializationState()));
            }

            // Tokens are requested after the adapters are initialized; the same list is passed to
            // the configuration fetch for the interstitial below.
            ArrayList<AdapterConfig> interstitialTokens = tokens.getHeaderBiddingTokens("interstitial-1", AdUnitFormat.INTERSTITIAL);
            for (AdapterConfig token : interstitialTokens) {
                System.out.println("3. Token from " + token.getAdNetworkName() + ": " + token.getToken());
            }

            // Robolectric builds an Activity and runs its lifecycle through setup; both the
            // interstitial loader factory and the banner view need it.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The format appears twice, once as the instantiation-service enum and once as the
            // tracking enum; limit-ad-tracking is false and the request type is LOAD.
            AdUnitRequest request = new AdUnitRequest("interstitial-1", Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                    app.getPackageName(), DataPrivacy.getAdapterPrivacyStatus(app), false,
                    com.unity3d.mediation.tracking.v2.proto.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                    new InterstitialAdLoaderFactory(activity), "LOAD");
            // "request-1" is also passed to the waterfall request below, so the configuration
            // fetch and the waterfall run share one request id.
            Sdk.ConfigurationResponse configuration = configurations.fetchConfiguration(request, "request-1", interstitialTokens);
            LoadListener interstitialListener = new LoadListener() {
                @Override
                public void onLoadSucceeded(Object ad, WaterfallResult result) {
                    // The ad is cast to the adapter's Ad type, and describe prints its view's
                    // background colour; the tracking data supplies the waterfall depth that
                    // filled and the waterfall's total length.
                    System.out.println("4. Interstitial loaded: " + describe(((StandInAdapter.Ad) ad).view.getBackground())
                            + " view, loaded at depth " + result.trackingData.intValues.get("WATERFALL_LOADED_DEPTH")
                            + " of " + result.trackingData.intValues.get("WATERFALL_TOTAL_LENGTH"));
                }

                @Override
                public void onLoadFailed(LoadError error, String message) {
                    System.out.println("4. Interstitial failed: " + error + " " + message);
                }
            };
            // The listener is passed both inside the WaterfallLoadRequest and directly; the start
            // time is elapsedRealtime at the call, and the format is sent as its protobuf number.
            waterfall.requestWaterfall(new WaterfallLoadRequest(configuration, interstitialListener), interstitialListener,
                    request, new TrackingEvent(), "request-1", AdMetadataUtils.elapsedRealtime(),
                    Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL.getNumber());

            // The banner view reuses the configuration fetcher, token fetcher and waterfall
            // handler built for the interstitial, at a size of 320 by 50.
            BannerAdView banner = new BannerAdView(activity, "banner-1", new BannerAdViewSize(320, 50),
                    configurations, tokens, waterfall);
            banner.listener = new IBannerAdViewListener() {
                @Override
                public void onBannerAdViewLoaded(BannerAdView view) {
                    // The view's addView keeps a single child, so index 0 is the banner now shown.
                    System.out.println("5. Banner loaded: " + describe(view.getChildAt(0).getBackground())
                            + " view shown, state " + view.stateMachine.getState());
                }

                @Override
                public void onBannerAdViewRefreshed(BannerAdView view, LoadError error, String message) {
                    // A failed refresh arrives with its error, from handleLoadFailure; a null
                    // error prints as a plain refresh.
                    System.out.println("5. Banner refreshed" + (error == null ? "" : ": " + error + " " + message));
                }

                @Override
                public void onBannerAdViewFailedLoad(BannerAdView view, LoadError error, String message) {
                    System.out.println("5. Banner failed: " + error + " " + message);
                }
            };
            activity.setContentView(banner);
            banner.load();
            // load returns at once and does its work on the view's executor; the latch opens on
            // the first load's success or failure, and await gives up after 10 seconds, returning
            // a result that this code ignores.
            banner.loadLatch.await(10, TimeUnit.SECONDS);
            // Listener calls are posted to the main looper's handler; under Robolectric they run
            // only when the looper is idled here, so step 5 prints at this point.
            shadowOf(Looper.getMainLooper()).idle();
            // Cancels any work queued on the view's refresh scheduler, so no later refresh runs
            // while the test finishes.
            banner.refreshScheduler.shutdownNow();

            // The tracking and diagnostic posts are sent in the background.
            Thread.sleep(1000);
            // Prints every line the server logged, from all steps, including the background
            // tracking and diagnostic posts.
            System.out.println("6. The server received:");
            server.received().forEach(line -> System.out.println("   " + line));
        }
    }

    /**
     * Assumes a ColorDrawable, and throws ClassCastException for any other drawable; the ARGB
     * colour prints as # and eight uppercase hex digits, so 0xFF00FF00 becomes #FF00FF00.
     */
    private static String describe(android.graphics.drawable.Drawable background) {
        return String.format("#%08X", ((ColorDrawable) background).getColor());
    }
}
