/*
 * The networks that adapters register under; AdMetadataUtils matches proto network names to these
 * names.
 */
package com.unity3d.mediation.mediationadapter;

public enum AdNetwork {
    ADMOB,
    FACEBOOK,
    IRONSOURCE,
    UNITY,
    ADCOLONY,
    MOPUB,
    VUNGLE,
    APPLOVIN,
    MINTEGRAL,
    SNAPCHAT
}
