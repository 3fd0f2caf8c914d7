/*
 * Calls the diagnostic tracker's report methods and decodes the protobuf events that the local
 * server records at its diagnostic endpoint. nextDiagnostic waits up to five seconds and fails if
 * nothing arrives. A direct 300 ms poll of the diagnostics queue that returns null is how these
 * tests show that no further event was posted.
 */
package com.unity3d.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.UsageType;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent;
import com.unity3d.mediation.tracking.v2.proto.EventType;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class DiagnosticEventTrackerTest extends WithLocalServer {

    @Test
    public void anEventIsPostedToTheDiagnosticsEndpointWithoutEmptyValues() throws Exception {
        // The call passes an empty string and a null. The test expects the posted event to have no
        // LINE_ITEM_ID or ERROR_MESSAGE key at all, rather than keys with empty values.
        sdk.tracker.reportAdUnitShowFailed(AdUnitFormat.AD_UNIT_FORMAT_REWARDED, "unit-1", "activity-1", "",
                AdNetwork.ADMOB, UsageType.TRADITIONAL, ShowError.UNKNOWN, null);

        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED, event.getEventType());
        assertEquals("unit-1", event.getPuid());
        assertEquals("activity-1", event.getAdapterActivityId());
        // The tracker was built in LocalServer with the same SessionInfo and GameInfo objects, so
        // the event must echo their current session id and installation id.
        assertEquals(sdk.session.current.sessionId, event.getSessionId());
        assertEquals(sdk.gameInfo.getInstallationId(), event.getInstallationId());
        // The usage type is written under its full proto enum name, while the network is written
        // under the bare AdNetwork name.
        assertEquals("USAGE_TYPE_TRADITIONAL", event.getStringValuesMap().get("USAGE_TYPE"));
        assertEquals("ADMOB", event.getStringValuesMap().get("AD_NETWORK_NAME"));
        assertFalse(event.getStringValuesMap().containsKey("LINE_ITEM_ID"));
        assertFalse(event.getStringValuesMap().containsKey("ERROR_MESSAGE"));
    }

    @Test
    public void theWaterfallDepthsAndTrackingErrorsPutEachIdInItsField() throws Exception {
        sdk.tracker.reportWaterfallTotalDepth("activity-1", "unit-1", "waterfall-1", 2);
        sdk.tracker.reportWaterfallLoadedDepth("activity-1", "unit-1", "waterfall-1", 2, 1);
        sdk.tracker.reportTrackingHttpError("activity-1", "unit-1", "http://tracking", "refused", 500);

        // The three events may arrive in any order, so nextDiagnostics keys them by type. Each
        // report method must put "unit-1" in the puid and "activity-1" in the adapter activity id.
        for (DiagnosticsEvent event : sdk.nextDiagnostics(3).values()) {
            assertEquals("unit-1", event.getPuid());
            assertEquals("activity-1", event.getAdapterActivityId());
        }
    }

    @Test
    public void nothingIsSentWhileDisabled() throws Exception {
        sdk.tracker.setEnabled(false);
        // This report falls between disabling and re-enabling, so it must be dropped rather than
        // queued and sent later. The only event that arrives is the SDK init failure sent
        // afterwards.
        sdk.tracker.reportMediationInitCalled("unit-1");
        sdk.tracker.setEnabled(true);
        sdk.tracker.reportSdkInitFailed("unit-2", "no network");

        assertEquals(EventType.EVENT_TYPE_FAILED_TO_INITIALIZE_SDK, sdk.nextDiagnostic().getEventType());
        assertNull(sdk.diagnostics.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aMissingAdapterIsReportedOncePerNetwork() throws Exception {
        // Both calls name VUNGLE with different ad units, yet only one FAILED_TO_FIND_ADAPTER
        // event may be posted. The once-only rule therefore follows the network, not the ad unit.
        sdk.tracker.reportAdapterNotFound(Runnable.class, "unit-1", null, AdNetwork.VUNGLE);
        sdk.tracker.reportAdapterNotFound(Runnable.class, "unit-2", null, AdNetwork.VUNGLE);

        DiagnosticsEvent event = sdk.nextDiagnostic();
        assertEquals(EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER, event.getEventType());
        assertNull(sdk.diagnostics.poll(300, TimeUnit.MILLISECONDS));
    }
}
