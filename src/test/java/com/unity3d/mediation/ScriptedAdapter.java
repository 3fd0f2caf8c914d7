package com.unity3d.mediation;

import android.content.Context;

import com.unity3d.mediation.mediationadapter.AdUnitFormat;
import com.unity3d.mediation.mediationadapter.IHeaderBiddingTokenFetchListener;
import com.unity3d.mediation.mediationadapter.IMediationInitializationAdapter;
import com.unity3d.mediation.mediationadapter.IMediationInitializationListener;
import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;

/**
 * A network adapter for the tests that answers as its fields say: a thrown exception or a failure
 * instead of starting, and a token, a failure, or no answer at all.
 */
class ScriptedAdapter implements IMediationInitializationAdapter {
    RuntimeException initThrows;
    boolean initFails;
    String token;
    boolean tokenFails;
    MediationAdapterConfiguration configuration;

    @Override
    public void initialize(Context context, IMediationInitializationListener listener,
                           MediationAdapterConfiguration configuration) {
        this.configuration = configuration;
        if (initThrows != null) {
            throw initThrows;
        }
        if (initFails) {
            listener.onFailed(AdapterInitializationError.UNKNOWN, "refused");
        } else {
            listener.onInitialized();
        }
    }

    @Override
    public void getHeaderBiddingToken(Context context, AdUnitFormat adUnitFormat,
                                      IHeaderBiddingTokenFetchListener listener) {
        if (tokenFails) {
            listener.onHeaderBiddingTokenFailed(HeaderBiddingTokenError.NO_TOKEN, "no fill");
        } else if (token != null) {
            listener.onHeaderBiddingTokenReceived(token);
        }
    }
}
