package com.unity3d.mediation.utilities

/**
 * Gives the device's advertising id; the app hands one in.
 */
interface AdvertisingIdProvider {
    /**
     * The id, or null when none is available.
     */
    fun fetchAdvertisingId(): String?
}
