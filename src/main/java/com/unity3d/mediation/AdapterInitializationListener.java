/*
 * Receives the outcome of one adapter's initialization, logs it, and reports it to the tracking
 * reporter along with how long initialization took. The clock starts when the listener is
 * constructed. AdapterInitializer creates it just before starting initialization, so the reported
 * duration covers only the adapter's own work. Network name, adapter version and SDK version are
 * resolved once in the constructor and reused by both callbacks.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.tracking.TrackingReporter;

import java.util.Map;

public class AdapterInitializationListener implements IMediationInitializationListener {
    /**
     * Set during field initialization, before the constructor body runs, so both callbacks measure
     * elapsed milliseconds from the moment this listener was created.
     */
    public final long startTimeMillis = AdMetadataUtils.elapsedRealtime();
    public final Enums.AdNetworkName adNetworkName;
    public final String adapterVersion;
    public final String sdkVersion;
    public final Map<String, Object> parameters;
    public final TrackingReporter tracker;

    public AdapterInitializationListener(
            Map<String, Object> parameters,
            MediationAdapterWrapper mediationAdapter,
            TrackingReporter tracker
    ) {
        this.adNetworkName = mediationAdapter.getAdNetworkName();
        this.adapterVersion = AdMetadataUtils.getAdapterVersion(adNetworkName);
        this.sdkVersion = AdMetadataUtils.getSdkVersion(adNetworkName);
        this.parameters = parameters;
        this.tracker = tracker;
    }

    @Override
    public void onInitialized() {
        // SystemClock.elapsedRealtime() minus the start time: a listener created at 5000 ms and
        // called back at 5350 ms reports an init time of 350.
        long initTime = SystemClock.elapsedRealtime() - startTimeMillis;
        Logger.info(adNetworkName + " adapter initialized. Adapter Version: " +
                adapterVersion + ". SDK Version: " + sdkVersion + ".");
        tracker.reportAdapterInitSuccess(
                "00000000-0000-0000-0000-000000000000",
                AdMetadataUtils.toAdNetwork(adNetworkName),
                parameters,
                initTime
        );
    }

    @Override
    public void onFailed(AdapterInitializationError error, String message) {
        long failedDelta = SystemClock.elapsedRealtime() - startTimeMillis;
        Logger.warning(adNetworkName + " adapter failed to initialize. Adapter Version: " +
                adapterVersion + ". SDK Version: " + sdkVersion + ".");
        // Unlike the success report, the failure report also forwards the adapter's message and
        // error code, so the tracker records why initialization failed.
        tracker.reportAdapterInitFailed(
                "00000000-0000-0000-0000-000000000000",
                AdMetadataUtils.toAdNetwork(adNetworkName),
                parameters,
                failedDelta,
                message,
                error
        );
    }
}
