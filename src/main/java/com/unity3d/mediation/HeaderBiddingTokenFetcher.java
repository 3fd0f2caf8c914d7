/*
 * Collects header-bidding tokens from every registered adapter in parallel and waits a bounded
 * time for them. Each adapter gets its own listener, which stores a non-empty token under the
 * adapter's registration key, reports success or failure to the tracker, and counts down a shared
 * latch once. After the latch opens or the timeout passes, the tokens that arrived become
 * AdapterConfig entries carrying network, token, init parameters and versions. The same timeout is
 * passed to each adapter and used for the wait.
 */
package com.unity3d.mediation;

import android.os.SystemClock;

import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.instantiationservice.AdapterConfig;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.tracking.TrackingReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HeaderBiddingTokenFetcher implements HeaderBiddingTokenManager {
    /**
     * Default and lower bound for the token wait; setTimeout ignores anything below 100 ms.
     */
    public long timeoutMillis = 100L;
    /**
     * Keyed by registration name; registering the same name again replaces the earlier adapter.
     */
    public final HashMap<String, MediationAdapterWrapper> adapters = new HashMap<>();
    public final TrackingReporter tracker;

    public HeaderBiddingTokenFetcher(TrackingReporter tracker) {
        this.tracker = tracker;
    }

    @Override
    public ArrayList<AdapterConfig> getHeaderBiddingTokens(String adUnit, AdUnitFormat adType) {
        ArrayList<AdapterConfig> tokens = new ArrayList<>();
        // With no adapters registered, the method returns an empty list at once without waiting.
        if (adapters.isEmpty()) return tokens;

        // Adapter callbacks write into this map, possibly from other threads, while this thread
        // reads it after the wait.
        ConcurrentHashMap<String, String> fetchedTokens = new ConcurrentHashMap<>();
        // One count per adapter, and each listener counts down once whatever the outcome, so the
        // wait ends early once every adapter has answered.
        CountDownLatch latch = new CountDownLatch(adapters.size());

        for (Map.Entry<String, MediationAdapterWrapper> entry : adapters.entrySet()) {
            MediationAdapterWrapper adapter = entry.getValue();
            Enums.AdNetworkName adNetworkName = adapter.getAdNetworkName();
            final long startTime = SystemClock.elapsedRealtime();

            // Built before the fetch starts, so failure messages show the initialization state
            // seen when the request was made.
            final String prefixMessage = "Unable to retrieve header bidding token for ad network: " +
                    adNetworkName + ", adapterVersion: " + AdMetadataUtils.getAdapterVersion(adNetworkName) +
                    ", sdkVersion: " + AdMetadataUtils.getSdkVersion(adNetworkName) + ", adapterInitializationState: " +
                    adapter.getInitializationState().name() + ", due to:";

            IHeaderBiddingTokenFetchListener listener = new IHeaderBiddingTokenFetchListener() {
                @Override
                public void onHeaderBiddingTokenReceived(String token) {
                    // A null or empty token counts as a NO_TOKEN failure and is not stored.
                    if (token == null || token.isEmpty()) {
                        String message = prefixMessage + " null or missing token returned by the ad network.";
                        Logger.info(message);
                        tracker.reportHeaderBiddingTokenFailed(
                                adUnit,
                                AdMetadataUtils.toAdNetwork(adNetworkName),
                                adapter.getInitializationState(),
                                HeaderBiddingTokenError.NO_TOKEN,
                                message,
                                AdMetadataUtils.elapsedMillisSince(startTime)
                        );
                    } else {
                        fetchedTokens.put(entry.getKey(), token);
                        tracker.reportHeaderBiddingTokenSuccess(
                                adUnit,
                                AdMetadataUtils.toAdNetwork(adNetworkName),
                                AdMetadataUtils.elapsedMillisSince(startTime),
                                adapter.getInitializationState()
                        );
                    }
                    latch.countDown();
                }

                @Override
                public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String message) {
                    long deltaTimeMillis = AdMetadataUtils.elapsedMillisSince(startTime);
                    // The adapter's message is wrapped with the prefix and the elapsed time; a
                    // reply after 80 ms ends with "Whole token fetch operation took 80 ms."
                    message = prefixMessage + " " + message + " Whole token fetch operation took " + deltaTimeMillis + " ms.";
                    tracker.reportHeaderBiddingTokenFailed(
                            adUnit,
                            AdMetadataUtils.toAdNetwork(entry.getValue().getAdNetworkName()),
                            adapter.getInitializationState(),
                            error,
                            message,
                            deltaTimeMillis
                    );
                    latch.countDown();
                }
            };
            adapter.fetchHeaderBiddingToken(listener, adType, timeoutMillis);
        }

        // wait up to the token fetch timeout for all adapters
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // restore the interrupt flag
            Thread.currentThread().interrupt();
        }

        // Example: with three adapters and a 100 ms timeout, two return tokens at 40 ms and one
        // never answers, so the wait ends at 100 ms and two AdapterConfig entries are built.
        for (Map.Entry<String, String> entry : fetchedTokens.entrySet()) {
            MediationAdapterWrapper adapter = adapters.get(entry.getKey());
            tokens.add(
                    new AdapterConfig(
                            adapter.getAdNetworkName(),
                            entry.getValue(),
                            adapter.getInitParameters(),
                            AdMetadataUtils.getAdapterVersion(adapter.getAdNetworkName()),
                            AdMetadataUtils.getSdkVersion(adapter.getAdNetworkName())
                    )
            );
        }

        return tokens;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        // setTimeout(50) keeps the current value; setTimeout(250) sets 250.
        if (timeoutMillis < 100) {
            return;
        }
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void registerAdapter(String adNetwork, MediationAdapterWrapper adapter) {
        // Null or empty names are ignored, because the name is the key that matches fetched tokens
        // back to adapters.
        if (adNetwork != null && !adNetwork.isEmpty()) {
            adapters.put(adNetwork, adapter);
        }
    }
}
