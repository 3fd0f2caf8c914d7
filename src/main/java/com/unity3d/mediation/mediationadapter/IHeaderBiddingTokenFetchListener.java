package com.unity3d.mediation.mediationadapter;

import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;

/**
 * How a network adapter hands over its header-bidding token.
 */
public interface IHeaderBiddingTokenFetchListener {
    void onHeaderBiddingTokenReceived(String token);

    /**
     * The other outcome of a fetch: the network timed out or gave no token.
     */
    void onHeaderBiddingTokenFailed(HeaderBiddingTokenError error, String message);
}
