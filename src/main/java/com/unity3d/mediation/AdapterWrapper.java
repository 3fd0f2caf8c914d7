/*
 * Wraps one ad network's initialization adapter. It maps the network to the protocol enum, tracks
 * initialization state, and bounds header-bidding token fetches by a timeout. initializeAdapter
 * stores the parameters, sets INITIALIZING, and passes the context, privacy status and parameters
 * to the adapter. The adapter's callbacks move the state to INITIALIZED or FAILED before
 * forwarding to the caller's listener. fetchHeaderBiddingToken races the adapter's answer against
 * a timer, and only the first of them reaches the caller's listener.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the MediationAdapterWrapper methods
 */
public class AdapterWrapper implements MediationAdapterWrapper {
    public final IMediationInitializationAdapter initializationAdapter;
    public final MediationConfig config;
    public final AdNetwork adNetwork;
    /**
     * Atomic because adapter callbacks change it, and compareAndSet guards the step from
     * INITIALIZING to INITIALIZED.
     */
    public AtomicReference<InitializationState> initState;
    /**
     * Empty until initializeAdapter replaces it with the caller's map.
     */
    public Map initParameters;

    public AdapterWrapper(MediationConfig config,
                          IMediationInitializationAdapter initializationAdapter,
                          AdNetwork adNetwork
    ) {
        this.config = config;
        this.initializationAdapter = initializationAdapter;
        this.adNetwork = adNetwork;
        this.initParameters = new HashMap();
        this.initState = new AtomicReference<InitializationState>(InitializationState.UNINITIALIZED);
    }

    @Override
    public Enums.AdNetworkName getAdNetworkName() {
        // A null network, or one without a case below, maps to UNRECOGNIZED.
        if (adNetwork != null) {
            switch (adNetwork) {
                case ADMOB:
                    return Enums.AdNetworkName.ADMOB;
                case FACEBOOK:
                    return Enums.AdNetworkName.FACEBOOK;
                case IRONSOURCE:
                    return Enums.AdNetworkName.IRONSOURCE;
                case UNITY:
                    return Enums.AdNetworkName.UNITY;
                case ADCOLONY:
                    return Enums.AdNetworkName.ADCOLONY;
                case MOPUB:
                    return Enums.AdNetworkName.MOPUB;
                case VUNGLE:
                    return Enums.AdNetworkName.VUNGLE;
                case APPLOVIN:
                    return Enums.AdNetworkName.APPLOVIN;
                case MINTEGRAL:
                    return Enums.AdNetworkName.MINTEGRAL;
                case SNAPCHAT:
                    return Enums.AdNetworkName.SNAPCHAT;
            }
        }
        return Enums.AdNetworkName.UNRECOGNIZED;
    }

    @Override
    public InitializationState getInitializationState() {
        return initState.get();
    }

    @Override
    public Map getInitParameters() {
        return initParameters;
    }

    public void initializeAdapter(IMediationInitializationListener initializationListener,
                                  Map initParameters) {
        initState.set(InitializationState.INITIALIZING);

        this.initParameters = initParameters;
        MediationAdapterConfiguration mediationAdapterConfiguration =
                new MediationAdapterConfiguration(initParameters, DataPrivacy.getAdapterPrivacyStatus(config.context));
        initializationAdapter.initialize(config.context,
                new IMediationInitializationListener() {
            @Override
            public void onInitialized() {
                // A success arriving after the state has left INITIALIZING, for example after
                // FAILED, leaves the state unchanged, but the caller's listener is still notified.
                initState.compareAndSet(InitializationState.INITIALIZING,
                        InitializationState.INITIALIZED);
                initializationListener.onInitialized();
            }

            @Override
            public void onFailed(final AdapterInitializationError error, String message) {
                // Set unconditionally, so a failure reported after a success overwrites
                // INITIALIZED.
                initState.set(InitializationState.FAILED);
                initializationListener.onFailed(error, message);
            }
        }, mediationAdapterConfiguration);
    }

    @Override
    public void fetchHeaderBiddingToken(final IHeaderBiddingTokenFetchListener listener,
                                        AdUnitFormat adUnitFormat, final long timeoutMs) {
        // Whichever of the timer and the adapter callbacks flips this flag first wins; later ones
        // see compareAndSet fail and do nothing.
        final AtomicBoolean completed = new AtomicBoolean(false);
        // Each call creates its own timer thread, which is cancelled once the adapter answers or
        // the timeout fires.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer is cancelled before the race is checked, so its thread ends even when
                // the adapter has already answered.
                timer.cancel();
                if (completed.compareAndSet(false, true)) {
                    // Example: with timeoutMs 500 and no answer, the caller gets
                    // AD_NETWORK_TIMED_OUT with "Failed to retrieve token in 500 ms.".
                    listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.AD_NETWORK_TIMED_OUT,
                            "Failed to retrieve token in " + timeoutMs + " ms.");
                }
            }
        }, timeoutMs);
        initializationAdapter.getHeaderBiddingToken(
            config.context, adUnitFormat, new IHeaderBiddingTokenFetchListener() {
                @Override
                public void onHeaderBiddingTokenReceived(String token) {
                    // A token that arrives after the timeout has fired is dropped.
                    if (completed.compareAndSet(false, true)) {
                        listener.onHeaderBiddingTokenReceived(token);
                        timer.cancel();
                    }
                }

                @Override
                public void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String message) {
                    // A failure reported after the timeout or a token is likewise dropped.
                    if (completed.compareAndSet(false, true)) {
                        listener.onHeaderBiddingTokenFailed(error, message);
                        timer.cancel();
                    }
                }
            }
        );
    }
}
