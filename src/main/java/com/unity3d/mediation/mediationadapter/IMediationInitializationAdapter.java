/*
 * A network adapter starts its SDK here and reports through IMediationInitializationListener, and
 * it fetches a per-format header-bidding token through IHeaderBiddingTokenFetchListener.
 */
package com.unity3d.mediation.mediationadapter;

import android.content.Context;

/**
 * A network adapter's start-up and header-bidding token.
 */
public interface IMediationInitializationAdapter {
    void initialize(Context context, IMediationInitializationListener listener,
                    MediationAdapterConfiguration configuration);

    void getHeaderBiddingToken(Context context, AdUnitFormat adUnitFormat,
                               IHeaderBiddingTokenFetchListener listener);
}
