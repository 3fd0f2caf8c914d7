/*
 * Checks adapter startup and header bidding token collection using ScriptedAdapter, whose token,
 * failure and thrown exception each test sets. The initializer starts an adapter through its
 * wrapper and passes it the parameters and consent. It sends an init-called diagnostic and then a
 * success or failed one, and registers header bidders with the token fetcher. The fetcher asks
 * each registered adapter for a token, returns only the usable ones and reports a failure for each
 * of the rest.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdapterStartAndTokensTest extends WithLocalServer {
    private HeaderBiddingTokenFetcher tokens;
    private AdapterInitializer initializer;
    /**
     * appId is an int, so the tests can check that it becomes the string 7 in the diagnostics and
     * in the token extras.
     */
    private final Map<String, Object> parameters = Collections.singletonMap("appId", 7);

    @Before
    public void start() {
        tokens = new HeaderBiddingTokenFetcher(sdk.tracker);
        initializer = new AdapterInitializer(sdk.tracker, tokens);
    }

    /**
     * Registers the adapter with version 1.0 in the shared manager, then wraps the initialization
     * adapter that the manager returns for that network.
     */
    private AdapterWrapper register(AdNetwork network, ScriptedAdapter adapter) {
        MediationAdaptersManager.INSTANCE.registerAdapter(network, adapter, new AdapterSummary("1.0", "2.0"));
        return new AdapterWrapper(new MediationConfig(sdk.context),
                MediationAdaptersManager.INSTANCE.getInitializationAdapterForAdNetwork(network), network);
    }

    private static Sdk.InitializationResponse.AdapterClass adapterClass(Enums.AdNetworkName name, Enums.UsageType usage) {
        return Sdk.InitializationResponse.AdapterClass.newBuilder().setAdnetworkName(name).setUsageType(usage).build();
    }

    @Test
    public void aHeaderBidderStartsWithItsParametersAndConsentAndGivesItsTokenWithItsDetails() throws Exception {
        ScriptedAdapter adapter = new ScriptedAdapter();
        adapter.token = "token-1";
        AdapterWrapper wrapper = register(AdNetwork.ADMOB, adapter);
        // Consent is set before startup, so the adapter's configuration carries GDPR DENIED.
        DataPrivacy.setConsent(sdk.context, AdapterDataPrivacyLaw.GDPR, AdapterConsentStatus.DENIED);

        initializer.initializeAdapter(adapterClass(Enums.AdNetworkName.ADMOB, Enums.UsageType.HEADER_BIDDER), wrapper, parameters);

        // The state is checked right after the call, with no waiting.
        assertEquals(InitializationState.INITIALIZED, wrapper.getInitializationState());
        assertEquals(parameters, adapter.configuration.getParameters());
        assertEquals(AdapterConsentStatus.DENIED, adapter.configuration.getPrivacy().get(AdapterDataPrivacyLaw.GDPR));
        // nextDiagnostics(2) returns the two events keyed by type, so their order is not checked.
        Map<EventType, DiagnosticsEvent> events = sdk.nextDiagnostics(2);
        DiagnosticsEvent called = events.get(EventType.EVENT_TYPE_ADAPTER_INIT_CALLED);
        assertEquals("7", called.getStringValuesMap().get("ADAPTER_PARAMETER appId"));
        assertEquals("USAGE_TYPE_HEADER_BIDDER", called.getStringValuesMap().get("USAGE_TYPE"));
        DiagnosticsEvent success = events.get(EventType.EVENT_TYPE_ADAPTER_INIT_SUCCESS);
        assertEquals("1.0", success.getStringValuesMap().get("ADAPTER_VERSION"));
        // The start time varies between runs, so only its key is checked.
        assertTrue(success.getIntValuesMap().containsKey("SDK_INIT_TIME_MS"));

        // This call reaches ADMOB only because its header bidder startup registered it with the
        // fetcher.
        ArrayList<AdapterConfig> configs = tokens.getHeaderBiddingTokens("unit-1", AdUnitFormat.BANNER);

        assertEquals(1, configs.size());
        AdapterConfig config = configs.get(0);
        assertEquals(Enums.AdNetworkName.ADMOB, config.getAdNetworkName());
        assertEquals("token-1", config.getToken());
        // The extras carry the start parameters as strings.
        assertEquals("7", config.getExtra().get("appId"));
        assertEquals("1.0", config.getAdNetworkAdapterVersion());
        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_GET_HB_TOKEN_SUCCESS, event.getEventType());
        // puid carries the ad unit id passed to the token call.
        assertEquals("unit-1", event.getPuid());
    }

    @Test
    public void aRefusingAdapterEndsFailedAndAThrowingOneIsReportedFailed() throws Exception {
        ScriptedAdapter failing = new ScriptedAdapter();
        failing.initFails = true;
        AdapterWrapper wrapper = register(AdNetwork.VUNGLE, failing);
        // With initFails set, the adapter refuses to start with the message refused.
        initializer.initializeAdapter(adapterClass(Enums.AdNetworkName.VUNGLE, Enums.UsageType.TRADITIONAL), wrapper, parameters);

        assertEquals(InitializationState.FAILED, wrapper.getInitializationState());
        assertFalse("a traditional network gives no tokens", tokens.adapters.containsKey("VUNGLE"));
        assertEquals("refused", sdk.nextDiagnostics(2).get(EventType.EVENT_TYPE_ADAPTER_INIT_FAILED)
                .getStringValuesMap().get("ERROR_MESSAGE"));

        ScriptedAdapter throwing = new ScriptedAdapter();
        throwing.initThrows = new IllegalStateException("broken");
        // A thrown exception counts as a failed start: the error type is UNKNOWN and the
        // exception's message becomes ERROR_MESSAGE.
        initializer.initializeAdapter(adapterClass(Enums.AdNetworkName.UNITY, Enums.UsageType.TRADITIONAL),
                register(AdNetwork.UNITY, throwing), parameters);

        Map<String, String> failed = sdk.nextDiagnostics(2).get(EventType.EVENT_TYPE_ADAPTER_INIT_FAILED).getStringValuesMap();
        assertEquals("UNKNOWN", failed.get("ADAPTER_INITIALIZATION_ERROR"));
        assertEquals("broken", failed.get("ERROR_MESSAGE"));
    }

    @Test
    public void aNetworkWithoutAdapterIsReportedNotFound() throws Exception {
        // With no wrapper, the only event is FAILED_TO_FIND_ADAPTER, naming the initialization
        // adapter interface. The 300 ms poll shows that nothing else is sent, and no adapter is
        // registered for tokens.
        initializer.initializeAdapter(adapterClass(Enums.AdNetworkName.SNAPCHAT, Enums.UsageType.HEADER_BIDDER), null, parameters);

        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER, event.getEventType());
        assertEquals("IMediationInitializationAdapter", event.getStringValuesMap().get("ADAPTER_INTERFACE"));
        assertEquals("SNAPCHAT", event.getStringValuesMap().get("AD_NETWORK_NAME"));
        assertTrue(tokens.adapters.isEmpty());
        assertNull(sdk.diagnostics.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void emptyFailedAndLateTokensAreReportedAndLeftOut() throws Exception {
        ScriptedAdapter empty = new ScriptedAdapter();
        empty.token = "";
        ScriptedAdapter failing = new ScriptedAdapter();
        failing.tokenError = HeaderBiddingTokenError.AD_NETWORK_TIMED_OUT;
        tokens.registerAdapter("VUNGLE", register(AdNetwork.VUNGLE, empty));
        tokens.registerAdapter("UNITY", register(AdNetwork.UNITY, failing));
        // The adapter with nothing set ends up reported as AD_NETWORK_TIMED_OUT, the same type as
        // the network that failed with that error.
        tokens.registerAdapter("MINTEGRAL", register(AdNetwork.MINTEGRAL, new ScriptedAdapter()));

        // None of the three gives a usable token, so the list is empty and each network gets one
        // failed event.
        assertTrue(tokens.getHeaderBiddingTokens("unit-1", AdUnitFormat.REWARDED).isEmpty());

        Map<String, Map<String, String>> failures = new HashMap<>();
        // Failures are keyed by network name, so the order of the three events is not checked.
        for (int i = 0; i < 3; i++) {
            DiagnosticsEvent event = sdk.nextDiagnostic();
            assertEquals(EventType.EVENT_TYPE_GET_HB_TOKEN_FAILED, event.getEventType());
            failures.put(event.getStringValuesMap().get("AD_NETWORK_NAME"), event.getStringValuesMap());
        }
        // An empty token is reported as NO_TOKEN rather than being passed on.
        assertEquals("HEADER_BIDDING_TOKEN_ERROR_NO_TOKEN", failures.get("VUNGLE").get("ERROR_TYPE"));
        assertEquals("HEADER_BIDDING_TOKEN_ERROR_AD_NETWORK_TIMED_OUT", failures.get("UNITY").get("ERROR_TYPE"));
        // The failing adapter's own message, which contains no fill, is passed on.
        assertTrue(failures.get("UNITY").get("ERROR_MESSAGE").contains("no fill"));
        assertEquals("HEADER_BIDDING_TOKEN_ERROR_AD_NETWORK_TIMED_OUT", failures.get("MINTEGRAL").get("ERROR_TYPE"));
    }
}
