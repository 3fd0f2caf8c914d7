/*
 * The short device record, compared by value as a data class.
 */
package com.unity3d.mediation.deviceinfo

data class DeviceSummary(
    val make: String,
    val model: String,
    val apiLevel: Int,
    val osVersion: String,
    val connectionType: ConnectionType,
)
