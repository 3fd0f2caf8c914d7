/*
 * Checks the ad unit configuration fetch against a local server. The configuration must match the
 * requested format, and each outcome is confirmed through the tracking events sent. Replies,
 * tracking events and diagnostics all pass through the sdk fixture from WithLocalServer.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk;
import com.unity3d.mediation.tracking.HttpTrackingEventSender;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class AdUnitConfigFetcherTest extends WithLocalServer {
    private AdUnitConfigFetcher fetcher;
    /**
     * Asks for an interstitial of unit-1, with every other argument left empty or null.
     */
    private final AdUnitRequest request = new AdUnitRequest("unit-1", Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
            null, Collections.emptyMap(), false, null, null, null);

    @Before
    public void start() {
        // Built in @Before, so each test gets a fresh fetcher on the fixture's client and
        // endpoints.
        fetcher = new AdUnitConfigFetcher(sdk.client, new HttpTrackingEventSender(sdk.endpoints, sdk.sender));
    }

    private void replyWithFormat(Enums.AdUnitFormat format) {
        sdk.reply(Sdk.ConfigurationResponse.newBuilder().setAdUnit(Sdk.ConfigurationResponse.AdUnit.newBuilder()
                .setAdUnitId("unit-1").setAdUnitFormat(format)).build());
    }

    /**
     * Takes exactly one event per expected name and compares them as sets, so arrival order is not
     * checked. It then requires that no further event arrives within 300 ms.
     */
    private void assertTracked(String... events) throws Exception {
        HashSet<String> received = new HashSet<>();
        for (int i = 0; i < events.length; i++) {
            received.add(sdk.nextTrackingEvent());
        }
        assertEquals(new HashSet<>(Arrays.asList(events)), received);
        assertNull(sdk.tracking.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aConfigurationOfTheRequestedFormatIsReturnedAndTracked() throws Exception {
        replyWithFormat(Enums.AdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL);

        Sdk.ConfigurationResponse response = fetcher.fetchConfiguration(request, "request-1", new ArrayList<>());

        assertEquals("unit-1", response.getAdUnit().getAdUnitId());
        assertTracked("REQUEST", "SUCCESS");
    }

    @Test
    public void aConfigurationOfAnotherFormatIsANetworkError() throws Exception {
        // A banner reply to an interstitial request.
        replyWithFormat(Enums.AdUnitFormat.AD_UNIT_FORMAT_BANNER);

        LoadException e = assertThrows(LoadException.class,
                () -> fetcher.fetchConfiguration(request, "request-1", new ArrayList<>()));

        assertEquals(LoadError.NETWORK_ERROR, e.error);
        // Only REQUEST is tracked, with no FAILURE event, even though the call throws.
        assertTracked("REQUEST");
    }

    @Test
    public void aFailedRequestIsTrackedAndReportedAsAFailureWithoutBackoff() throws Exception {
        // A 503 status, which is not the 404 case.
        sdk.replies.add(new MockResponse().setResponseCode(503));

        LoadException e = assertThrows(LoadException.class,
                () -> fetcher.fetchConfiguration(request, "request-1", new ArrayList<>()));

        assertEquals(LoadError.NETWORK_ERROR, e.error);
        assertTracked("REQUEST", "FAILURE");
        // The status code is reported in the diagnostic's int values.
        assertEquals(503, (int) sdk.nextDiagnostic().getIntValuesMap().get("STATUS_CODE"));
        assertTrue("only a 404 backs off", sdk.retryStore.getAttempts().isEmpty());
    }
}
