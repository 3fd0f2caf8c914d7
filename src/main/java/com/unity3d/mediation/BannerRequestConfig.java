package com.unity3d.mediation;

/**
 * Options of a banner request beside its size; a banner load takes the defaults.
 */
public class BannerRequestConfig {
}
