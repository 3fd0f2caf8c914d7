/*
 * Why a header-bidding token fetch failed, as passed to IHeaderBiddingTokenFetchListener.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum HeaderBiddingTokenError {
    AD_NETWORK_TIMED_OUT,
    NO_TOKEN
}
