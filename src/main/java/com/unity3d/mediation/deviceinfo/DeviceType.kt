/*
 * Device kinds; toProto maps each one to the tracking proto's type and OTHER to
 * DEVICE_TYPE_UNKNOWN, and a new constant needs a branch there to compile.
 */
package com.unity3d.mediation.deviceinfo

import com.unity3d.mediation.tracking.v2.proto.DeviceType as ProtoDeviceType

enum class DeviceType {
    PHONE,
    TABLET,
    TV,
    OTHER;

    fun toProto(): ProtoDeviceType = when (this) {
        PHONE -> ProtoDeviceType.DEVICE_TYPE_PHONE
        TABLET -> ProtoDeviceType.DEVICE_TYPE_TABLET
        TV -> ProtoDeviceType.DEVICE_TYPE_TV
        OTHER -> ProtoDeviceType.DEVICE_TYPE_UNKNOWN
    }
}
