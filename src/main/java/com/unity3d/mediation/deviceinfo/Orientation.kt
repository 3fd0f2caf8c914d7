/*
 * Screen orientation as DeviceInfoProvider and DeviceDetails report it.
 */
package com.unity3d.mediation.deviceinfo

enum class Orientation {
    LANDSCAPE,
    PORTRAIT,
    OTHER,
}
