package com.unity3d.mediation.waterfallservice;

/**
 * Loads an ad unit's waterfall.
 */
public interface WaterfallService {
}
