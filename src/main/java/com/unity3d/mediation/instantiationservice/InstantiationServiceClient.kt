/*
 * Builds protobuf requests for the instantiation service, posts them over HTTP and parses the
 * protobuf replies for SDK initialization and per-ad-unit waterfall configuration. Both request
 * paths read the game and installation ids, resolve the INSTANTIATION endpoint, map consents
 * through toPermissionStatus and send with three retries and a 60 second timeout. The response is
 * closed in a finally block, and each failure is reported to the tracker and rethrown as an
 * IOException. Configuration calls also share the RetryBackoffStore, locked by synchronized and
 * keyed by base URL plus ad unit id, which delays loads after 404 replies.
 */
package com.unity3d.mediation.instantiationservice

import com.google.protobuf.InvalidProtocolBufferException
import com.unity3d.mediation.RetryBackoffStore
import com.unity3d.mediation.ServiceEndpoints
import com.unity3d.mediation.ServiceUrlProvider
import com.unity3d.mediation.deviceinfo.ConnectionType
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider
import com.unity3d.mediation.deviceinfo.Orientation
import com.unity3d.mediation.deviceinfo.DeviceType
import com.unity3d.mediation.exceptions.MediationException.InvalidGameIdException
import com.unity3d.mediation.gameinfo.GameInfoProvider
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw
import com.unity3d.mediation.tracking.HttpRequestSender
import com.unity3d.mediation.tracking.RequestSenderProvider
import com.unity3d.mediation.tracking.TrackingReporter
import com.unity3d.mediation.utilities.AdvertisingIdProvider
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.pow

/**
 * The casts inside the methods require serviceUrls to be a ServiceEndpoints and httpSender to be
 * an HttpRequestSender; any other implementation fails with ClassCastException on the first
 * request.
 */
internal open class InstantiationServiceClient(
    val gameInfo: GameInfoProvider,
    val serviceUrls: ServiceUrlProvider,
    val httpSender: RequestSenderProvider,
    val session: SessionInfo,
    val tracker: TrackingReporter,
    val advertisingIds: AdvertisingIdProvider,
    val deviceInfo: DeviceInfoProvider,
    val retryStore: RetryBackoffStore,
) : InstantiationService {

    /**
     * Returns the parsed waterfall response only on a successful HTTP status with a body. Every
     * other outcome, including an interrupted backoff wait, falls through to the IOException at
     * the end.
     */
    @Throws(IOException::class)
    override fun requestConfiguration(
        adUnitId: String,
        bundleId: String?,
        adapterConfigurations: ArrayList<AdapterConfig>?,
        consents: Map<AdapterDataPrivacyLaw, AdapterConsentStatus>,
        limitAdTracking: Boolean,
    ): Sdk.ConfigurationResponse {
        val appId = gameInfo.gameId
        val installationId = gameInfo.installationId
        // With no INSTANTIATION endpoint registered the base is empty, so the URL becomes only the
        // path, and the backoff key becomes only the ad unit id.
        val baseUrl = (serviceUrls as ServiceEndpoints).endpoints[ServiceUrlProvider.ServiceType.INSTANTIATION] ?: ""
        val url = "$baseUrl/v1/waterfall"

        // The Android block carries only the cleartext traffic flag and is attached to the request
        // near the end of the build.
        val platformInfo: Sdk.ConfigurationRequest.PlatformInformation = Sdk.ConfigurationRequest.PlatformInformation.newBuilder()
            .setAndroidInformation(Sdk.ConfigurationRequest.PlatformInformation.AndroidInformation.newBuilder()
                .setUsesClearTextTraffic(deviceInfo.isCleartextTrafficAllowed()).build()).build()
        val configurationRequestBuilder = Sdk.ConfigurationRequest.newBuilder()
            .setAppId(appId)
            .setAppVersion(gameInfo.appVersion)
            .setPlatform(Enums.Platform.ANDROID)
            .setSessionId(session.current.sessionId)
            .setSdkVersion("1.1.0")

        // add privacy information
        val ccpa: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.CCPA]
        // A law missing from the consent map yields null here, which toPermissionStatus turns into
        // PERMISSION_STATUS_UNKNOWN.
        val gdpr: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.GDPR]
        val pipl: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.PIPL_AD_PERSONALIZATION]
        val piplTransport: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.PIPL_DATA_TRANSPORT]

        val lawConsent = Sdk.ConfigurationRequest.PrivacyInformation.LawConsent.newBuilder()
            .setCcpa(toPermissionStatus(ccpa))
            .setGdpr(toPermissionStatus(gdpr))
            .setPiplPersonalization(toPermissionStatus(pipl))
            .setPiplSharingOutsideChina(toPermissionStatus(piplTransport)).build()

        val privacyInformationBuilder = Sdk.ConfigurationRequest.PrivacyInformation.newBuilder()
            .setLawConsent(lawConsent)

        // The advertising id is fetched even when tracking is limited, but it is attached only
        // when it is non-null and limitAdTracking is false.
        advertisingIds.fetchAdvertisingId()?.let {
            if (!limitAdTracking) {
                privacyInformationBuilder.setIfa(it)
            }
        }

        configurationRequestBuilder.setPrivacyInformation(privacyInformationBuilder.build())

        configurationRequestBuilder.setAdUnitId(adUnitId)

        // Each device enum is mapped explicitly, and any value without its own branch is sent as
        // the proto's UNKNOWN variant.
        configurationRequestBuilder.setDeviceInformation(deviceInfo.getDeviceDetails().let {
            return@let Sdk.ConfigurationRequest.DeviceInformation.newBuilder()
                .setMake(it.make)
                .setModel(it.model)
                .setApiLevel(it.apiLevel.toString())
                .setOsVersion(it.osVersion)
                .setNetworkType(
                    when (it.deviceConnectivityType) {
                        ConnectionType.CELLULAR -> Enums.NetworkType.NETWORK_TYPE_CELLULAR
                        ConnectionType.WIFI -> Enums.NetworkType.NETWORK_TYPE_WIFI
                        else -> Enums.NetworkType.NETWORK_TYPE_UNKNOWN
                    }
                )
                .setDisplayHeightPx(it.displayHeightPx.toLong())
                .setDisplayWidthPx(it.displayWidthPx.toLong())
                .setUserAgent(it.userAgent)
                .setLanguage(it.language)
                .setDeviceType(
                    when (it.deviceType) {
                        DeviceType.PHONE -> Enums.DeviceType.DEVICE_TYPE_PHONE
                        DeviceType.TABLET -> Enums.DeviceType.DEVICE_TYPE_TABLET
                        DeviceType.TV -> Enums.DeviceType.DEVICE_TYPE_TV
                        else -> Enums.DeviceType.DEVICE_TYPE_UNKNOWN
                    }
                )
                .setDeviceOrientation(
                    when (it.deviceScreenOrientation) {
                        Orientation.LANDSCAPE -> Enums.DeviceOrientation.LANDSCAPE
                        Orientation.PORTRAIT -> Enums.DeviceOrientation.PORTRAIT
                        else -> Enums.DeviceOrientation.UNKNOWN_ORIENTATION
                    }
                ).build()
        })
        configurationRequestBuilder.setPlatformInformation(platformInfo)

        // All optional data should be included here and set only if not null or empty.
        // Optional information
        if (!bundleId.isNullOrEmpty()) {
            configurationRequestBuilder.setBundleId(bundleId)
        }
        // A null list sends no adapter entries, and so does an empty list, since the loop adds
        // nothing.
        if (adapterConfigurations != null) {
            val adapterConfigs = ArrayList<Sdk.ConfigurationRequest.AdapterConfiguration>()
            for (adapterConfig in adapterConfigurations) {
                adapterConfigs.add(Sdk.ConfigurationRequest.AdapterConfiguration.newBuilder()
                    .setAdnetworkName(adapterConfig.adNetworkName)
                    .setAdNetworkSdkVersion(adapterConfig.adNetworkSdkVersion)
                    .setAdNetworkAdapterVersion(adapterConfig.adNetworkAdapterVersion)
                    .setToken(adapterConfig.token)
                    .putAllExtra(adapterConfig.extra)
                    .build())
            }
            configurationRequestBuilder.addAllAdapterConfigs(adapterConfigs)
        }
        if (installationId != null) {
            configurationRequestBuilder.setInstallationId(installationId)
        }

        val configurationRequest = configurationRequestBuilder.build()

        var errorMessage = "Request to $url failed due to "
        var response: Response? = null
        // Backoff is tracked per endpoint and ad unit, so failures on one ad unit do not delay
        // loads for another.
        val backoffIdentifier = baseUrl + adUnitId
        // Exponential backoff per endpoint and ad unit, capped at 30 seconds
        val delayDurationMs = synchronized(retryStore) {
            retryStore.attempts[backoffIdentifier]?.let {
                val backoffMultiple = 2.0.pow(it.first).toLong().coerceAtMost(30L)
                val nextAttemptDelayMs = TimeUnit.SECONDS.toMillis(backoffMultiple)
                // Once more time has passed than the backoff, the difference is negative and max
                // turns it into no delay.
                val timeSinceLatestAttemptWithoutDelayMs = System.currentTimeMillis() - it.second
                max(0L, nextAttemptDelayMs - timeSinceLatestAttemptWithoutDelayMs)
            } ?: 0L
        }

        try {
            if (delayDurationMs > 0L) {
                Logger.info("Load for $adUnitId has been queued with a $delayDurationMs ms delay.")
            }
            // The wait blocks the calling thread; an interrupt during it is handled by the
            // InterruptedException branch below.
            Thread.sleep(delayDurationMs)
            val body = configurationRequest.toByteArray()
            response = (httpSender as HttpRequestSender).send(body, url, maxRetries = 3, timeoutMs = 60000L)
                ?: throw IOException("Configuration http response was null.")
            // Only a success status with a body takes this branch; anything else is an IOException.
            if (response.isSuccessful && response.body != null) {
                // A success clears the backoff for this key, so the next load for the ad unit is
                // not delayed.
                retryStore.resetBackoff(backoffIdentifier)
                return Sdk.ConfigurationResponse.parseFrom(response.body!!.bytes())
            } else {
                // Reading the body into the message consumes it before the finally block closes
                // the response.
                throw IOException("Instantiation Service configuration request failed with http status code ${response.code} and server response: ${response.body?.string()}")
            }
        } catch (e: InvalidProtocolBufferException) {
            errorMessage += e
            // A reply that cannot be parsed is reported but does not add to the backoff.
            tracker.reportProtoParseFailure(adUnitId)
        } catch (e: IOException) {
            errorMessage += e
            // A null response means the sender threw or returned nothing; that case is reported
            // with status 0.
            if (response != null) {
                tracker.reportInstantiationHttpError(adUnitId, url, response.code)
                // Only a 404 registers a failure, which raises the exponent used for the next
                // delay on this key.
                if (response.code == 404) {
                    retryStore.registerFailure(backoffIdentifier)
                }
            } else {
                tracker.reportInstantiationHttpError(adUnitId, url, 0)
            }

        } catch (e: InterruptedException) {
            Logger.severe("Instantiation Service thread was interrupted ", e)
            // Restoring the interrupt flag lets callers see the interruption, although the method
            // still ends by throwing IOException.
            Thread.currentThread().interrupt()
        }

        finally {
            response?.close()
        }

        // This line is reached only after one of the catches, since the success path returns from
        // inside the try.
        throw IOException(errorMessage)
    }


    /**
     * Validates the game id before any network work and sends no ad unit, device details or
     * advertising id. No backoff applies here, and no InterruptedException branch exists.
     */
    @Throws(IOException::class)
    override fun requestInitialization(
        consents: Map<AdapterDataPrivacyLaw, AdapterConsentStatus>,
    ): Sdk.InitializationResponse {
        val appId = gameInfo.gameId
        val installationId = gameInfo.installationId
        // A null or empty game id throws InvalidGameIdException instead of an IOException, so
        // callers must handle both.
        if (appId == null || appId.isEmpty()) {
            throw InvalidGameIdException("Game id is empty. Please make sure a valid id is passed.")
        }

        val baseUrl = (serviceUrls as ServiceEndpoints).endpoints[ServiceUrlProvider.ServiceType.INSTANTIATION] ?: ""
        val url = baseUrl + "/v1/initialize"

        val initializationRequestBuilder = Sdk.InitializationRequest.newBuilder()
            .setAppId(appId)
            .setPlatform(Enums.Platform.ANDROID)
            .setSessionId(session.current.sessionId)
            .setSdkVersion("1.1.0")

        // add privacy information
        val ccpa: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.CCPA]
        val gdpr: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.GDPR]

        val pipl: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.PIPL_AD_PERSONALIZATION]
        val piplTransport: AdapterConsentStatus? = consents[AdapterDataPrivacyLaw.PIPL_DATA_TRANSPORT]

        val lawConsent = Sdk.InitializationRequest.PrivacyInformation.LawConsent.newBuilder()
            .setCcpa(toPermissionStatus(ccpa))
            .setGdpr(toPermissionStatus(gdpr))
            .setPiplPersonalization(toPermissionStatus(pipl))
            .setPiplSharingOutsideChina(toPermissionStatus(piplTransport)).build()
        // Only the law consents are sent here, with no advertising id.
        val initializationRequestPrivacyInformation = Sdk.InitializationRequest.PrivacyInformation.newBuilder().setLawConsent(lawConsent).build()

        initializationRequestBuilder.setPrivacyInformation(initializationRequestPrivacyInformation)
        if (installationId != null) {
            initializationRequestBuilder.setInstallationId(installationId)
        }

        val initializationRequest = initializationRequestBuilder.build()

        var errorMessage = "Request to $url failed due to "
        var response: Response? = null

        try {
            val body = initializationRequest.toByteArray()
            response = (httpSender as HttpRequestSender).send(body, url, maxRetries = 3, timeoutMs = 60000L)
                ?: throw IOException("Configuration http response was null.")
            if (response.isSuccessful && response.body != null) {
                return Sdk.InitializationResponse.parseFrom(response.body!!.bytes())
            } else {
                throw IOException("Instantiation Service initialization request failed with http status code ${response.code} and server response: ${response.body?.string()}")
            }
        } catch (e: InvalidProtocolBufferException) {
            errorMessage += e
            // With no ad unit in this request, a fixed id string is reported in its place for
            // parse and HTTP failures.
            tracker.reportProtoParseFailure("00000000-0000-0000-0000-000000000000")
        } catch (e: IOException) {
            errorMessage += e
            if (response != null) {
                tracker.reportInstantiationHttpError("00000000-0000-0000-0000-000000000000", url, response.code)
            } else {
                tracker.reportInstantiationHttpError("00000000-0000-0000-0000-000000000000", url, 0)
            }
        } finally {
            response?.close()
        }

        throw IOException(errorMessage)
    }

    /**
     * Maps an adapter consent to the proto enum: DENIED becomes REFUSED and GIVEN becomes GIVEN.
     * Null and any other status become PERMISSION_STATUS_UNKNOWN, so a law absent from the map is
     * always sent as unknown.
     */
    fun toPermissionStatus(consentStatus: AdapterConsentStatus?): Enums.PermissionStatus {
        return if (consentStatus == null) {
            Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN
        } else when (consentStatus) {
            AdapterConsentStatus.DENIED -> Enums.PermissionStatus.PERMISSION_STATUS_REFUSED
            AdapterConsentStatus.GIVEN -> Enums.PermissionStatus.PERMISSION_STATUS_GIVEN
            else -> Enums.PermissionStatus.PERMISSION_STATUS_UNKNOWN
        }
    }
}
