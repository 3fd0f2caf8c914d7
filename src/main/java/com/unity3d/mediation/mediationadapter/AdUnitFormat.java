/*
 * The formats an adapter fetches header-bidding tokens for; tracking uses its own proto type
 * instead.
 */
package com.unity3d.mediation.mediationadapter;

public enum AdUnitFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
