/*
 * The kind of connection that DeviceDetails and DeviceSummary carry.
 */
package com.unity3d.mediation.deviceinfo

enum class ConnectionType {
    WIFI,
    CELLULAR,
    OTHER,
}
