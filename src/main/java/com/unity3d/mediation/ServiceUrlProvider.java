package com.unity3d.mediation;

/**
 * Gives the base URL of each service the SDK talks to.
 */
public interface ServiceUrlProvider {
    /**
     * The services that a base URL is given for, one per constant.
     */
    enum ServiceType {
        INSTANTIATION,
        TRACKING,
        DIAGNOSTICS,
        S2S
    }
}
