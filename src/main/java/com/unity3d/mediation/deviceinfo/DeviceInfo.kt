/*
 * Gathers device, OS, screen, network and locale facts and exposes them through
 * DeviceInfoProvider. Build fields, pixel size, density and device type are captured once at
 * construction. Orientation and connection type are queried on every call. The user agent is
 * looked up on the first getDeviceDetails call and then cached. getDeviceDetails and
 * getDeviceSummary bundle these values into result objects, with the summary being the smaller
 * set.
 */
package com.unity3d.mediation.deviceinfo

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.icu.util.ULocale
import android.net.ConnectivityManager
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.unity3d.mediation.logger.Logger
import com.unity3d.player.UnityPlayer
import java.util.Locale

internal open class DeviceInfo(private val context: Context) : DeviceInfoProvider {
    private val mediationSdkVersion = "1.1.0"

    private val model: String = Build.MODEL ?: ""
    private val manufacturer: String = Build.MANUFACTURER ?: ""
    private val sdkVersion: Int = Build.VERSION.SDK_INT
    private val osVersion: String = Build.VERSION.RELEASE ?: ""
    /**
     * Falls back to 1 when the system resources or display metrics are missing, so the pixel-to-dp
     * division still has a usable value.
     */
    private val screenHeight: Int = Resources.getSystem()?.displayMetrics?.heightPixels ?: 1
    private val screenWidth: Int = Resources.getSystem()?.displayMetrics?.widthPixels ?: 1
    private val density: Float = Resources.getSystem().displayMetrics?.density ?: 1f
    /**
     * The checks run in order and the first match wins, so a large-screen device that has
     * telephony is reported as TABLET. Because of the != false test, a missing TelephonyManager
     * (null) still counts as PHONE.
     */
    private val deviceType: DeviceType = if (isTV() == true) {
        DeviceType.TV
    } else if (isTablet() == true) {
        DeviceType.TABLET
    } else if (isPhone() != false) {
        DeviceType.PHONE
    } else {
        DeviceType.OTHER
    }
    private var userAgent = ""
    private var unityPlayerAvailable: Boolean = true

    init {
        // Touching UnityPlayer fails when the Unity player classes are not present
        unityPlayerAvailable = try {
            UnityPlayer.currentActivity
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        Logger.info("Mediation SDK version: $mediationSdkVersion")
    }

    override fun getOrientation(): Orientation {
        val currentOrientation = context.resources.configuration.orientation
        return when (currentOrientation) {
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
            Configuration.ORIENTATION_PORTRAIT -> Orientation.PORTRAIT
            else -> Orientation.OTHER
        }
    }

    override fun getScreenHeightDp(): Int {
        // Converts pixels to dp and truncates. For example, 1920 px at density 3.0 gives 640,
        // while a density of 0 returns the raw pixel count.
        return if (density == 0f) {
            screenHeight
        } else {
            (screenHeight / density).toInt()
        }
    }

    override fun getScreenWidthDp(): Int {
        return if (density == 0f) {
            screenWidth
        } else {
            (screenWidth / density).toInt()
        }
    }

    override fun getDeviceDetails(): DeviceDetails {
        // The cache is only skipped while the value is empty, so if both sources give nothing, the
        // lookup is retried on every call.
        if (userAgent.isEmpty()) {
            userAgent = try {
                // If the WebView lookup throws a RuntimeException, the JVM's http.agent property
                // is used instead.
                WebSettings.getDefaultUserAgent(context) ?: ""
            } catch (e: RuntimeException) {
                System.getProperty("http.agent") ?: ""
            }
        }

        // On API 24 and above the ICU default locale is preferred. A null or empty tag falls back
        // to java.util.Locale.
        val languageTag =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ULocale.getDefault()?.toLanguageTag()
            } else {
                null
            })
                .takeUnless { it.isNullOrEmpty() }
                ?: Locale.getDefault().toLanguageTag()
                ?: ""

        return DeviceDetails(
            manufacturer,
            model,
            sdkVersion,
            osVersion,
            getConnectionType(),
            screenHeight,
            screenWidth,
            userAgent,
            languageTag,
            deviceType,
            getOrientation()
        )
    }

    open fun getConnectionType(): ConnectionType {
        // Wi-Fi is checked first. Any other connected active network is reported as CELLULAR,
        // whatever its transport, and no connection at all gives OTHER.
        return if (isWifiConnected()) {
            ConnectionType.WIFI
        } else {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork = cm?.activeNetworkInfo
            if (activeNetwork?.isConnected == true) {
                ConnectionType.CELLULAR
            } else {
                ConnectionType.OTHER
            }
        }
    }

    override fun getDensity(): Float {
        return density
    }

    override fun isUnityPlayerAvailable(): Boolean {
        return unityPlayerAvailable
    }

    override fun getDeviceSummary(): DeviceSummary {
        return DeviceSummary(
            manufacturer,
            model,
            sdkVersion,
            osVersion,
            getConnectionType()
        )
    }

    override fun getSdkVersion(): String {
        return mediationSdkVersion
    }

    override fun isCleartextTrafficAllowed(): Boolean {
        // A missing policy instance is reported as false.
        return NetworkSecurityPolicy.getInstance()?.isCleartextTrafficPermitted ?: false
    }

    fun isWifiConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // The return inside apply exits isWifiConnected itself, so true means the active network
        // is both connected and of type WIFI.
        cm?.activeNetworkInfo?.apply {
            if (isConnected) {
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Masks screenLayout down to its size bits, so LARGE and XLARGE give true. Returns null when
     * resources or configuration are missing.
     */
    private fun isTablet() =
        (context.resources?.configuration?.screenLayout?.and(Configuration.SCREENLAYOUT_SIZE_MASK))
            ?.run {
                this >= Configuration.SCREENLAYOUT_SIZE_LARGE
            }

    private fun isPhone() =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.phoneType?.run {
            this != TelephonyManager.PHONE_TYPE_NONE
        }

    private fun isTV() =
        (context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType?.run {
            this == Configuration.UI_MODE_TYPE_TELEVISION
        }
}
