/*
 * The full device record from getDeviceDetails; as a data class, its equality and copy cover all
 * eleven fields.
 */
package com.unity3d.mediation.deviceinfo

data class DeviceDetails(
    val make: String,
    val model: String,
    val apiLevel: Int,
    val osVersion: String,
    val deviceConnectivityType: ConnectionType,
    val displayHeightPx: Int,
    val displayWidthPx: Int,
    val userAgent: String,
    val language: String,
    val deviceType: DeviceType,
    val deviceScreenOrientation: Orientation,
)
