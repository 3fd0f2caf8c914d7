package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * Makes the loaders of one kind of ad.
 */
public interface WaterfallAdapterFactory {
    /**
     * WaterfallServiceImpl calls this only after checking that the network's adapter is an
     * instance of getAdapterType().
     */
    AdLoader createLoader(AdNetwork adNetwork);

    /**
     * The adapter interface a network needs for this kind of ad.
     */
    Class getAdapterType();
}
