/*
 * Checks the instantiation service client against the local server. A reply is queued with
 * sdk.reply before each call, the client's protobuf request is read back from the instantiation
 * queue and parsed, and any diagnostic it posts is read from the diagnostics queue. The tests
 * cover initialization and configuration requests, the game id check made before sending, HTTP and
 * parse failures, and the wait imposed on an ad unit after a 404.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.unity3d.mediation.exceptions.MediationException;
import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class InstantiationServiceClientTest extends WithLocalServer {
    /**
     * Only GDPR is given here. The CCPA check below shows that a law missing from the map goes out
     * as PERMISSION_STATUS_UNKNOWN.
     */
    private final Map<AdapterDataPrivacyLaw, AdapterConsentStatus> gdprGiven =
            Collections.singletonMap(AdapterDataPrivacyLaw.GDPR, AdapterConsentStatus.GIVEN);

    @Test
    public void initializationSendsTheGameAndSessionAndParsesTheReply() throws Exception {
        // The reply has to be queued before the request is made. The dispatcher polls the queue
        // when the request arrives and answers 500 if the queue is empty.
        sdk.reply(Sdk.InitializationResponse.newBuilder().addAdapterClasses(
                Sdk.InitializationResponse.AdapterClass.newBuilder()
                        .setAdnetworkName(Enums.AdNetworkName.ADMOB)
                        .setUsageType(Enums.UsageType.HEADER_BIDDER)).build());
        // The game id set here is what the request must carry as its app id.
        sdk.gameInfo.setGameId("game-1");

        Sdk.InitializationResponse response = sdk.client.requestInitialization(gdprGiven);

        assertEquals(Enums.AdNetworkName.ADMOB, response.getAdapterClasses(0).getAdnetworkName());
        RecordedRequest recorded = LocalServer.next(sdk.instantiation);
        assertEquals("/v1/initialize", recorded.getPath());
        // The recorded body is the raw protobuf the client built, so parsing its bytes recovers
        // the request field by field.
        Sdk.InitializationRequest request = Sdk.InitializationRequest.parseFrom(recorded.getBody().readByteArray());
        assertEquals("game-1", request.getAppId());
        assertEquals(sdk.session.current.sessionId, request.getSessionId());
        assertEquals(sdk.gameInfo.getInstallationId(), request.getInstallationId());
        assertEquals(Enums.PermissionStatus.PERMISSION_STATUS_GIVEN, request.getPrivacyInformation().getLawConsent().getGdpr());
        assertEquals(Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN, request.getPrivacyInformation().getLawConsent().getCcpa());
    }

    @Test
    public void configurationRequestCarriesDeviceTokensAndTheAdvertisingIdUnlessLimited() throws Exception {
        ArrayList<AdapterConfig> tokens = new ArrayList<>();
        tokens.add(new AdapterConfig(Enums.AdNetworkName.VUNGLE, "token-1",
                Collections.singletonMap("appId", 7), "1.2", "3.4"));
        Sdk.ConfigurationResponse reply = Sdk.ConfigurationResponse.newBuilder().setAdUnit(
                Sdk.ConfigurationResponse.AdUnit.newBuilder().setAdUnitId("unit-1")).build();
        // Two identical replies are queued, one for each requestConfiguration call below; a third
        // call would get a 500.
        sdk.reply(reply);
        sdk.reply(reply);

        // The first call passes a bundle id, one adapter token and false as its last argument. It
        // must return the parsed reply, which is compared by value with the queued message.
        assertEquals(reply, sdk.client.requestConfiguration("unit-1", "com.game", tokens, gdprGiven, false));
        // The second call passes true as its last argument. Its request must have an empty IFA
        // even though the supplier in LocalServer returns "ifa-1", and its null token list must
        // give zero adapter configs.
        sdk.client.requestConfiguration("unit-1", null, null, gdprGiven, true);

        // Recorded requests come out in the order they arrived, so this one is from the first
        // call.
        RecordedRequest recorded = LocalServer.next(sdk.instantiation);
        assertEquals("/v1/waterfall", recorded.getPath());
        Sdk.ConfigurationRequest request = Sdk.ConfigurationRequest.parseFrom(recorded.getBody().readByteArray());
        assertEquals("unit-1", request.getAdUnitId());
        assertEquals("com.game", request.getBundleId());
        assertEquals("ifa-1", request.getPrivacyInformation().getIfa());
        assertEquals(Build.MANUFACTURER, request.getDeviceInformation().getMake());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), request.getDeviceInformation().getApiLevel());
        Sdk.ConfigurationRequest.AdapterConfiguration token = request.getAdapterConfigs(0);
        assertEquals(Enums.AdNetworkName.VUNGLE, token.getAdnetworkName());
        assertEquals("token-1", token.getToken());
        // The extra value was given as the integer 7 and arrives as the string "7", so the client
        // turns extra values into strings.
        assertEquals("7", token.getExtraMap().get("appId"));
        // "1.2", the fourth AdapterConfig argument, becomes the adapter version; "3.4" is not
        // checked here.
        assertEquals("1.2", token.getAdNetworkAdapterVersion());

        Sdk.ConfigurationRequest limited = Sdk.ConfigurationRequest.parseFrom(LocalServer.next(sdk.instantiation).getBody().readByteArray());
        // A proto string field that was never set reads back as "", so this holds whether the IFA
        // was left out or sent empty.
        assertEquals("", limited.getPrivacyInformation().getIfa());
        assertEquals(0, limited.getAdapterConfigsCount());
    }

    @Test
    public void anEmptyGameIdIsRefusedBeforeAnyRequest() {
        sdk.gameInfo.setGameId("");

        // The exception must be thrown before any network call; a request count of zero on the
        // server proves nothing went out.
        assertThrows(MediationException.InvalidGameIdException.class, () -> sdk.client.requestInitialization(gdprGiven));
        assertEquals(0, sdk.server.getRequestCount());
    }

    @Test
    public void notFoundIsReportedAndMakesTheNextRequestForThatAdUnitWait() throws Exception {
        // This one reply answers only the first configuration request below.
        sdk.replies.add(new MockResponse().setResponseCode(404));

        // A 404 reaches the caller as an IOException and also posts an
        // INSTANTIATION_SERVICE_HTTP_ERROR diagnostic with the status code and the ad unit as
        // puid.
        assertThrows(IOException.class, () -> sdk.client.requestConfiguration("unit-1", null, null, gdprGiven, false));

        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_INSTANTIATION_SERVICE_HTTP_ERROR, event.getEventType());
        assertEquals(404, (int) event.getIntValuesMap().get("STATUS_CODE"));
        assertEquals("unit-1", event.getPuid());

        sdk.reply(Sdk.ConfigurationResponse.getDefaultInstance());
        // The clock starts after the reply is queued, so the measured time covers only the call. A
        // wait of at least 1500 ms shows the earlier 404 delayed this next request for "unit-1".
        long start = System.currentTimeMillis();
        sdk.client.requestConfiguration("unit-1", null, null, gdprGiven, false);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        // After the successful reply the retry store holds no attempts, so success clears the
        // backoff instead of keeping it for the next failure.
        assertTrue("a success resets the backoff", sdk.retryStore.getAttempts().isEmpty());
    }

    @Test
    public void anUnparsableReplyIsReportedAsAParseFailure() throws Exception {
        // MockResponse defaults to status 200, so the client gets a success status with a body
        // that is not valid protobuf.
        sdk.replies.add(new MockResponse().setBody("not a proto"));

        assertThrows(IOException.class, () -> sdk.client.requestInitialization(gdprGiven));

        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_INSTANTIATION_SERVICE_PROTO_FAILED_TO_PARSE, event.getEventType());
        // An initialization request has no ad unit, so the test expects this fixed puid in its
        // place.
        assertEquals("00000000-0000-0000-0000-000000000000", event.getPuid());
    }
}
