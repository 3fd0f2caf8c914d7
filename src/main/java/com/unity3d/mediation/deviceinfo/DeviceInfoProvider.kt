/*
 * Answers what the SDK asks of the device and of itself: screen size in dp, density, orientation,
 * device records and SDK version.
 */
package com.unity3d.mediation.deviceinfo

interface DeviceInfoProvider {
    fun getOrientation(): Orientation

    fun getScreenHeightDp(): Int

    fun getScreenWidthDp(): Int

    fun getDeviceDetails(): DeviceDetails

    fun getDensity(): Float

    fun isUnityPlayerAvailable(): Boolean

    fun getDeviceSummary(): DeviceSummary

    fun getSdkVersion(): String

    fun isCleartextTrafficAllowed(): Boolean
}
