/*
 * Turns SDK, adapter, ad-unit, waterfall and HTTP lifecycle reports into protobuf diagnostic
 * events and queues each one for upload. Each report method builds a fresh string map and int map,
 * fills them through the shared helpers putAdNetworkInfo, putScreenInfo and putPrefixedEntries
 * plus any caller extras, picks an EventType (often by ad format), and hands everything to
 * sendDiagnosticEvent. That method returns at once when enabled is false. Otherwise it stamps
 * device, game and session data, strips blank string values, serialises the event and enqueues it
 * to the diagnostics endpoint with a callback that only logs. Besides enabled, the one piece of
 * mutable state is reportedAdapters, which lets a missing-adapter report go out only the first
 * time each adapter interface and network pair is reported.
 */
package com.unity3d.mediation.tracking;

import androidx.annotation.Nullable;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.ServiceUrlProvider;
import com.unity3d.mediation.ad.AdMetadataUtils;
import com.unity3d.mediation.deviceinfo.DeviceInfoProvider;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.gameinfo.GameInfo;
import com.unity3d.mediation.InitializationState;
import com.unity3d.mediation.instantiationservice.SessionInfo;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.UsageType;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.AdapterSummary;
import com.unity3d.mediation.mediationadapter.MediationAdaptersManager;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.ServiceEndpoints;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Response;

/**
 * Each instance holds its own enable flag and its own list of already-reported missing adapters,
 * so duplicate suppression applies per tracker instance.
 */
public class DiagnosticEventTracker implements TrackingReporter {
    public final DeviceInfoProvider deviceInfo;
    public final RequestSenderProvider eventSender;
    public final GameInfo gameInfo;
    public final ServiceUrlProvider endpoints;
    /**
     * Keys are the adapter interface's simple name joined directly to the network constant name.
     * Entries are only ever added, so the list grows by one per distinct pair for the life of the
     * tracker.
     */
    public final List<String> reportedAdapters = new ArrayList<>();
    public final Platform platform = Platform.PLATFORM_ANDROID;
    /**
     * Read at send time, so each event carries whatever session id instantiationData.current holds
     * then, not the one present at construction.
     */
    public final SessionInfo instantiationData;

    /**
     * Checked first in sendDiagnosticEvent. While it is false, report methods still build their
     * maps, but nothing is serialised or sent. Starts out true.
     */
    public boolean enabled = true;

    /**
     * Stores the collaborators by reference. sendDiagnosticEvent later casts endpoints to
     * ServiceEndpoints and eventSender to HttpRequestSender, and a failed cast there is caught and
     * logged rather than thrown to the caller.
     */
    public DiagnosticEventTracker(ServiceUrlProvider instantiationServiceEndpoints, GameInfo gameInfo, RequestSenderProvider eventSender, SessionInfo instantiationData,
                                  DeviceInfoProvider deviceInfoProvider) {
        this.eventSender = eventSender;
        this.endpoints = instantiationServiceEndpoints;
        this.gameInfo = gameInfo;
        this.instantiationData = instantiationData;
        this.deviceInfo = deviceInfoProvider;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void reportSdkInitFailed(String puid, String errorMessage) {
        Map<String, String> errorDetails = new HashMap<>();
        // A null message leaves the map empty, so the event carries no string values at all.
        if (errorMessage != null) errorDetails.put("ERROR_MESSAGE", errorMessage);
        sendDiagnosticEvent(
                EventType.EVENT_TYPE_FAILED_TO_INITIALIZE_SDK,
                puid,
                null,
                errorDetails,
                null
        );
    }

    @Override
    public void reportAdapterInitSuccess(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters,
                                         long adapterInitTime) {
        Map<String, String> stringValues = new HashMap<>();
        putAdNetworkInfo(stringValues, adNetwork);
        if (adapterParameters != null) {
            // Each parameter becomes its own entry; for example, {timeout=30} turns into the key
            // "ADAPTER_PARAMETER timeout" with value "30".
            putPrefixedEntries(stringValues, "ADAPTER_PARAMETER", adapterParameters);
        }

        Map<String, Integer> intValues = new HashMap<>();
        // The long init time is narrowed to int. Values up to 2,147,483,647 ms (about 24.8 days)
        // are kept exactly, and larger ones wrap.
        intValues.put("SDK_INIT_TIME_MS", (int) adapterInitTime);

        sendDiagnosticEvent(EventType.EVENT_TYPE_ADAPTER_INIT_SUCCESS, puid, null, stringValues, intValues);
    }

    @Override
    public void reportAdapterInitFailed(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters,
                                        long adapterInitTime, String adapterMessage, AdapterInitializationError adapterError) {

        Map<String, String> stringValues = new HashMap<>();
        // adapterError must be non-null because toString() is called on it directly. The keys
        // written afterwards differ from this one, so nothing below overwrites it.
        stringValues.put("ADAPTER_INITIALIZATION_ERROR", adapterError.toString());
        putAdNetworkInfo(stringValues, adNetwork);
        if (adapterParameters != null) {
            putPrefixedEntries(stringValues, "ADAPTER_PARAMETER", adapterParameters);
        }
        if (adapterMessage != null) {
            stringValues.put("ERROR_MESSAGE", adapterMessage);
        }

        Map<String, Integer> intValues = new HashMap<>();
        intValues.put("SDK_INIT_TIME_MS", (int) adapterInitTime);

        sendDiagnosticEvent(EventType.EVENT_TYPE_ADAPTER_INIT_FAILED, puid, null, stringValues, intValues);
    }

    /**
     * Places all the entries of the Map {@code add} to the Map {@code target}, prefixing the keys with {@code prefix}.
     */
    public static void putPrefixedEntries(Map<String, String> target, String prefix, Map<String, ?> add) {
        // A single space separates prefix and key. Values go through Objects.toString with a null
        // default, so a null value stays null and is later dropped by sendDiagnosticEvent, while
        // any other object uses its toString form (Integer 5 becomes "5"). An existing target
        // entry with the same prefixed key is replaced.
        for (Map.Entry<String, ?> entry : add.entrySet()) {
            target.put(prefix + " " + entry.getKey(), Objects.toString(entry.getValue(), null));
        }
    }

    @Override
    public void reportMediationInitCalled(String puid) {
        // Sends only the common header fields; no string or int values are attached.
        sendDiagnosticEvent(EventType.EVENT_TYPE_MEDIATION_INIT_CALLED, puid, null, null, null);
    }

    @Override
    public void reportBannerAdapterDestroyed(String puid, String adapterActivityId, String adapterInstanceId, UsageType usageType,
                                             AdNetwork adNetwork, AdState state, @Nullable EventExtras extras) {
        Map<String, String> stringValues = new HashMap<>();
        // A null instance id is replaced by a fixed constant instead of being left out.
        stringValues.put("LINE_ITEM_ID", adapterInstanceId == null ? "00000000-0000-0000-0000-000000000000" : adapterInstanceId);
        // A null usage type records the raw constant name UNKNOWN_USAGE_TYPE, not the
        // USAGE_TYPE_UNKNOWN string that usageTypeName returns.
        stringValues.put("USAGE_TYPE", usageType == null ? UsageType.UNKNOWN_USAGE_TYPE.name() : usageType.name());
        // state has no null check here, so it must be supplied.
        stringValues.put("AD_STATE", state.name());

        Map<String, Integer> intValues = new HashMap<>();
        putAdNetworkInfo(stringValues, adNetwork);
        putScreenInfo(stringValues, intValues);

        // Extras are merged after the standard keys and screen data, so an extra key equal to one
        // of them, such as AD_STATE, replaces the value set above.
        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        sendDiagnosticEvent(EventType.EVENT_TYPE_BANNER_ADAPTER_DESTROYED, puid, adapterActivityId, stringValues, intValues);
    }

    @Override
    public void reportAdUnitShowFailed(AdUnitFormat adFormat, String puid, String adapterActivityId, String adapterInstanceId,
                                       AdNetwork adNetwork, UsageType usageType,
                                       ShowError showError, String errorMessage) {

        Map<String, String> stringValues = new HashMap<>();
        // A null instance id or message is accepted here, because HashMap allows null values and
        // sendDiagnosticEvent strips those entries before sending.
        stringValues.put("LINE_ITEM_ID", adapterInstanceId);
        // The error is appended by string concatenation, so a null showError yields
        // SHOW_ERROR_null rather than an exception.
        stringValues.put("ERROR_TYPE", "SHOW_ERROR_" + showError);
        // usageTypeName switches on its argument, so a null usageType throws NullPointerException
        // here.
        stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        stringValues.put("ERROR_MESSAGE", errorMessage);
        putAdNetworkInfo(stringValues, adNetwork);

        EventType eventType;

        // Only interstitial and rewarded formats produce an event. Any other format, banner
        // included, returns after the map has been built and sends nothing.
        switch (adFormat) {
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                adapterActivityId,
                stringValues,
                null
        );
    }

    @Override
    public void reportAdapterShowFailed(AdUnitFormat adFormat, String puid, String adapterActivityId, String adapterInstanceId,
                                        AdNetwork adNetwork, UsageType usageType,
                                        AdapterShowError adError, String adapterErrorMessage) {

        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("LINE_ITEM_ID", adapterInstanceId);
        // The ADAPTER_SHOW_ERROR_ prefix separates these entries from the SHOW_ERROR_ values of
        // reportAdUnitShowFailed, since both methods pick from the same two show-failed event
        // types below.
        stringValues.put("ERROR_TYPE", "ADAPTER_SHOW_ERROR_" + adError);
        stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        stringValues.put("ERROR_MESSAGE", adapterErrorMessage);
        putAdNetworkInfo(stringValues, adNetwork);

        EventType eventType;

        // Uses the same format mapping as reportAdUnitShowFailed: formats other than interstitial
        // and rewarded send nothing.
        switch (adFormat) {
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW_FAILED;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW_FAILED;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                adapterActivityId,
                stringValues,
                null
        );
    }

    @Override
    public void reportAdapterInitCalled(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters, UsageType usageType) {
        Map<String, String> stringValues = new HashMap<>();

        putAdNetworkInfo(stringValues, adNetwork);
        // A null usage type is left out here, which also keeps usageTypeName from being called
        // with null.
        if (usageType != null) {
            stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        }
        if (adapterParameters != null) {
            putPrefixedEntries(stringValues, "ADAPTER_PARAMETER", adapterParameters);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_ADAPTER_INIT_CALLED,
                puid,
                null,
                stringValues,
                null
        );
    }

    /**
     * Synchronization is used to avoid concurrent access to reportedAdapters.
     */
    @Override
    public synchronized void reportAdapterNotFound(Class adapterType, String puid,
                                                   String adapterActivityId, AdNetwork adNetwork) {
        // The two names are joined without a separator; for example, simple name XAdapter and
        // network constant FOO give the key XAdapterFOO.
        String adapterKey = adapterType.getSimpleName() + adNetwork.name();

        // The check and the add below run under the instance lock, so two threads reporting the
        // same pair cannot both get past this point.
        if (reportedAdapters.contains(adapterKey)) {
            return;
        }

        // The key is recorded before sending, even when enabled is false. A pair first reported
        // while the tracker is disabled is therefore never sent after it is re-enabled.
        reportedAdapters.add(adapterKey);

        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("ADAPTER_INTERFACE", adapterType.getSimpleName());

        putAdNetworkInfo(stringValues, adNetwork);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_FAILED_TO_FIND_ADAPTER,
                puid,
                adapterActivityId,
                stringValues,
                null
        );
    }

    @Override
    public void reportAdUnitCreated(AdUnitFormat adFormat, String puid, @Nullable EventExtras extras) {
        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        // Extras go in first here. For banners, putScreenInfo runs afterwards and overwrites any
        // extra keys named SCREEN_ORIENTATION, PX_CONVERSION_RATE, SCREEN_WIDTH or SCREEN_HEIGHT.
        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        EventType eventType;
        // Banner, interstitial and rewarded each map to their own created event, and only banners
        // get screen data. Any other format returns without sending.
        switch (adFormat) {
            case AD_UNIT_FORMAT_BANNER:
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_CREATED;
                putScreenInfo(stringValues, intValues);
                break;
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_CREATED;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_CREATED;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportAdUnitLoad(AdUnitFormat adFormat, String puid, int currentLoadCount, int totalLoadedCount,
                                 @Nullable EventExtras extras) {
        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        // Both counters are written before the extras, so an extra with either key replaces the
        // count passed in.
        intValues.put("AD_UNIT_ID_TOTAL_LOAD_COUNT", currentLoadCount);
        intValues.put("AD_UNIT_ID_UNLOADED_LOAD_COUNT", totalLoadedCount);

        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        EventType eventType;
        // As in reportAdUnitCreated, screen data is added only for banners and after the extras.
        // Unknown formats send nothing.
        switch (adFormat) {
            case AD_UNIT_FORMAT_BANNER:
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOAD;
                putScreenInfo(stringValues, intValues);
                break;
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportAdUnitLoaded(AdUnitFormat adFormat, String puid, String adapterActivityId, AdNetwork adNetwork,
                                   String adapterInstanceId, UsageType usageType, long loadStartTime, @Nullable EventExtras extras) {
        Map<String, String> stringValues = new HashMap<>();
        // usageType must be non-null, because usageTypeName switches on it.
        stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        stringValues.put("LINE_ITEM_ID", adapterInstanceId);
        putAdNetworkInfo(stringValues, adNetwork);

        Map<String, Integer> intValues = new HashMap<>();
        // The milliseconds elapsed since the load started are narrowed to int.
        intValues.put("AD_UNIT_LOADED_TIME_MS", (int) AdMetadataUtils.elapsedMillisSince(loadStartTime));

        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        EventType eventType;
        // Banner comes last in this switch but still gets screen data after the extras, which
        // overwrites matching extra keys. Unknown formats send nothing.
        switch (adFormat) {
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOADED;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOADED;
                break;
            case AD_UNIT_FORMAT_BANNER:
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOADED;
                putScreenInfo(stringValues, intValues);
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    /**
     * adapterActivityId may be null, in which case sendDiagnosticEvent substitutes its fixed
     * default id.
     */
    @Override
    public void reportAdUnitLoadFailed(AdUnitFormat adFormat, String puid, @Nullable String adapterActivityId, LoadError loadError,
                                       long loadStartTime, @Nullable EventExtras extras) {

        Map<String, String> stringValues = new HashMap<>();
        // loadError is appended by concatenation, so a null value gives LOAD_ERROR_null.
        stringValues.put("ERROR_TYPE", "LOAD_ERROR_" + loadError);

        Map<String, Integer> intValues = new HashMap<>();
        // The elapsed time is computed at report time.
        intValues.put("AD_UNIT_FAILED_TO_LOAD_TIME_MS", (int) AdMetadataUtils.elapsedMillisSince(loadStartTime));

        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        EventType eventType;
        switch (adFormat) {
            case AD_UNIT_FORMAT_BANNER:
                eventType = EventType.EVENT_TYPE_BANNER_ADUNIT_LOAD_FAILED;
                putScreenInfo(stringValues, intValues);
                break;
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_LOAD_FAILED;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_LOAD_FAILED;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportAdUnitShow(AdUnitFormat adFormat, String puid, String adapterActivityId,
                                 AdNetwork adNetwork, UsageType usageType, long loadToShowTime) {
        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        putAdNetworkInfo(stringValues, adNetwork);

        Map<String, Integer> intValues = new HashMap<>();
        // loadToShowTime goes through AdMetadataUtils.elapsedMillisSince, and the long result is
        // narrowed to int like the other durations.
        intValues.put("AD_UNIT_LOADED_TO_SHOW_TIME_MS", (int) AdMetadataUtils.elapsedMillisSince(loadToShowTime));

        EventType eventType;
        // Only interstitial and rewarded shows are reported; banner and other formats return
        // without sending.
        switch (adFormat) {
            case AD_UNIT_FORMAT_INTERSTITIAL:
                eventType = EventType.EVENT_TYPE_INTERSTITIAL_ADUNIT_SHOW;
                break;
            case AD_UNIT_FORMAT_REWARDED:
                eventType = EventType.EVENT_TYPE_REWARDED_ADUNIT_SHOW;
                break;
            default:
                return;
        }

        sendDiagnosticEvent(
                eventType,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }


    @Override
    public void reportAdapterLoadFailed(String puid, AdUnitFormat adFormat, String adapterInstanceId, String adapterActivityId,
                                        AdNetwork adNetwork, AdapterLoadError adError, String errorMessage,
                                        long loadToErrorTime, @Nullable EventExtras extras) {
        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("ERROR_TYPE", "ADAPTER_LOAD_ERROR_" + adError);
        stringValues.put("ERROR_MESSAGE", errorMessage);
        stringValues.put("LINE_ITEM_ID", adapterInstanceId);
        putAdNetworkInfo(stringValues, adNetwork);

        Map<String, Integer> intValues = new HashMap<>();
        intValues.put("ADAPTER_FAILED_TO_LOAD_TIME_MS", (int) AdMetadataUtils.elapsedMillisSince(loadToErrorTime));

        // Here the format decides only whether screen data is added. The event type is
        // EVENT_TYPE_ADAPTER_LOAD_FAILED for every format.
        if (adFormat == AdUnitFormat.AD_UNIT_FORMAT_BANNER) {
            putScreenInfo(stringValues, intValues);
        }

        // Extras are merged after the screen data, so here an extra wins over a matching screen
        // key.
        if (extras != null) {
            stringValues.putAll(extras.stringValues);
            intValues.putAll(extras.intValues);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_ADAPTER_LOAD_FAILED,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportUserRewarded(String puid, String adapterActivityId, AdNetwork adNetwork, String type, String amount) {
        Map<String, String> stringValues = new HashMap<>();
        // Reward type and amount arrive as strings; a null or empty one is left out of the sent
        // event.
        stringValues.put("REWARD_TYPE", type);
        stringValues.put("REWARD_AMOUNT", amount);
        putAdNetworkInfo(stringValues, adNetwork);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_REWARDED_ADUNIT_USER_REWARDED,
                puid,
                adapterActivityId,
                stringValues,
                null
        );
    }


    /**
     * Maps TRADITIONAL and HEADER_BIDDER to prefixed strings and every other constant to
     * USAGE_TYPE_UNKNOWN. The switch throws NullPointerException for a null argument, which is why
     * some callers check for null before calling.
     */
    public final String usageTypeName(UsageType usageType) {
        switch (usageType) {
            case TRADITIONAL:
                return "USAGE_TYPE_TRADITIONAL";
            case HEADER_BIDDER:
                return "USAGE_TYPE_HEADER_BIDDER";
            default:
                return "USAGE_TYPE_UNKNOWN";
        }
    }

    @Override
    public void reportWaterfallTotalDepth(String adapterActivityId, String puid, String waterfallId, int waterfallTotalDepth) {
        Map<String, String> stringValues = new HashMap<>();
        // The waterfall id is a string value, so a null or empty id is dropped and only the length
        // is sent.
        stringValues.put("WATERFALL_ID", waterfallId);

        Map<String, Integer> intValues = new HashMap<>();
        intValues.put("WATERFALL_TOTAL_LENGTH", waterfallTotalDepth);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_WATERFALL_TOTAL_DEPTH,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportWaterfallLoadedDepth(String adapterActivityId, String puid, String waterfallId, int waterfallTotalDepth,
                                           int waterfallLoadedDepth) {
        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("WATERFALL_ID", waterfallId);

        Map<String, Integer> intValues = new HashMap<>();
        // Both lengths travel in the same event, for example WATERFALL_TOTAL_LENGTH 5 with
        // WATERFALL_LOADED_DEPTH 2.
        intValues.put("WATERFALL_TOTAL_LENGTH", waterfallTotalDepth);
        intValues.put("WATERFALL_LOADED_DEPTH", waterfallLoadedDepth);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_WATERFALL_LOADED_DEPTH,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportInstantiationHttpError(String puid, String url, int responseCode) {
        Map<String, Integer> intValues = new HashMap<>();
        // No activity id is passed, so the event gets the default id from sendDiagnosticEvent.
        intValues.put("STATUS_CODE", responseCode);

        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("URL", url);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_INSTANTIATION_SERVICE_HTTP_ERROR,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportTrackingHttpError(String adapterActivityId, String puid, String url, String errorMessage,
                                        int responseCode) {
        Map<String, String> stringValues = new HashMap<>();
        stringValues.put("URL", url);
        stringValues.put("ERROR_MESSAGE", errorMessage);

        Map<String, Integer> intValues = new HashMap<>();
        intValues.put("STATUS_CODE", responseCode);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_TRACKING_SERVICE_HTTP_ERROR,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportProtoParseFailure(String puid) {
        // Carries only the common header fields and the puid.
        sendDiagnosticEvent(
                EventType.EVENT_TYPE_INSTANTIATION_SERVICE_PROTO_FAILED_TO_PARSE,
                puid,
                null,
                null,
                null
        );
    }

    public final void putAdNetworkInfo(Map<String, String> stringValues, AdNetwork adNetwork) {
        // The summary lookup runs only for a non-null network; with a null network, both version
        // entries take the same fallback as a missing summary.
        AdapterSummary summary = adNetwork != null ? MediationAdaptersManager.INSTANCE.getInfoForAdNetwork(adNetwork) : null;

        // A null network is named UNKNOWN; otherwise the name comes from AdNetworkNames.getName.
        stringValues.put("AD_NETWORK_NAME", adNetwork == null ? "UNKNOWN" : AdNetworkNames.getName(adNetwork));
        // When the summary is missing, the literal text "null" is stored. Unlike a real null, it
        // is not empty, so it survives the filter in sendDiagnosticEvent and is sent. A real null
        // returned by the summary getters is dropped there instead.
        stringValues.put("ADAPTER_VERSION", summary == null ? "null" : summary.getAdapterSDKVersion());
        stringValues.put("AD_NETWORK_SDK_VERSION", summary == null ? "null" : summary.getAdNetworkSDKVersion());
    }

    @Override
    public void reportHeaderBiddingTokenSuccess(String puid, AdNetwork adNetwork, long bidTokenTime,
                                                InitializationState initState) {
        Map<String, String> stringValues = new HashMap<>();
        putAdNetworkInfo(stringValues, adNetwork);
        // initState must be non-null because name() is called on it directly.
        stringValues.put("ADAPTER_INITIALIZATION_STATE", initState.name());

        Map<String, Integer> intValues = new HashMap<>();
        // bidTokenTime is used as a duration already measured by the caller and is only narrowed
        // to int. It does not pass through elapsedMillisSince as the ad-unit timings do.
        intValues.put("TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS", (int) bidTokenTime);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_GET_HB_TOKEN_SUCCESS,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportHeaderBiddingTokenFailed(String puid, AdNetwork adNetwork, InitializationState initState,
                                               HeaderBiddingTokenError tokenError, String adapterMessage,
                                               long bidTokenTime) {
        Map<String, String> stringValues = new HashMap<>();
        putAdNetworkInfo(stringValues, adNetwork);
        // A null tokenError yields HEADER_BIDDING_TOKEN_ERROR_null, while a null adapterMessage is
        // dropped before sending.
        stringValues.put("ERROR_TYPE", "HEADER_BIDDING_TOKEN_ERROR_" + tokenError);
        stringValues.put("ERROR_MESSAGE", adapterMessage);
        stringValues.put("ADAPTER_INITIALIZATION_STATE", initState.name());

        Map<String, Integer> intValues = new HashMap<>();
        intValues.put("TOKEN_OPERATION_TIME_ELAPSED_IN_MILLISECONDS", (int) bidTokenTime);

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_GET_HB_TOKEN_FAILED,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportBannerAdUnitAttached(String puid, AdNetwork adNetwork, UsageType usageType, AdState state,
                                           @Nullable EventExtras eventExtras) {

        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        // Screen and network data go in before the extras, so extras may overwrite them. No
        // activity id is passed for this event.
        putScreenInfo(stringValues, intValues);
        putAdNetworkInfo(stringValues, adNetwork);

        // Null state and usage type fall back to text constants, so both keys are sent unless
        // extras replace them. The USAGE_TYPE fallback matches usageTypeName's default string.
        stringValues.put("AD_STATE", state == null ? "UNKNOWN" : state.name());
        stringValues.put("USAGE_TYPE", usageType == null ? "USAGE_TYPE_UNKNOWN" : usageTypeName(usageType));

        if (eventExtras != null) {
            stringValues.putAll(eventExtras.stringValues);
            intValues.putAll(eventExtras.intValues);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_BANNER_ADUNIT_ATTACHED_TO_VIEW_HIERARCHY,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportBannerAdUnitRemoved(String puid, String adapterActivityId, AdNetwork adNetwork,
                                          UsageType usageType, AdState state, @Nullable EventExtras eventExtras) {

        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        putScreenInfo(stringValues, intValues);
        putAdNetworkInfo(stringValues, adNetwork);

        // The adapterActivityId argument is recorded under LINE_ITEM_ID, with the literal "null"
        // when absent. The event's own activity id is passed as null, so it takes the default from
        // sendDiagnosticEvent.
        stringValues.put("LINE_ITEM_ID", adapterActivityId == null ? "null" : adapterActivityId);
        stringValues.put("AD_STATE", state == null ? "UNKNOWN" : state.name());
        stringValues.put("USAGE_TYPE", usageType == null ? "USAGE_TYPE_UNKNOWN" : usageTypeName(usageType));

        if (eventExtras != null) {
            stringValues.putAll(eventExtras.stringValues);
            intValues.putAll(eventExtras.intValues);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_BANNER_ADUNIT_REMOVED_FROM_VIEW_HIERARCHY,
                puid,
                null,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportBannerAdUnitRefresh(String puid, String adapterActivityId, AdState state,
                                          @Nullable EventExtras eventExtras) {

        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        // Refresh reports carry no network or usage data, only the ad state, screen data and
        // extras.
        stringValues.put("AD_STATE", state == null ? "UNKNOWN" : state.name());
        putScreenInfo(stringValues, intValues);

        if (eventExtras != null) {
            stringValues.putAll(eventExtras.stringValues);
            intValues.putAll(eventExtras.intValues);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_BANNER_ADUNIT_REFRESH_CALLED,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    @Override
    public void reportBannerAdUnitClicked(String puid, String adapterActivityId, AdNetwork adNetwork, UsageType usageType,
                                          String adapterInstanceId, @Nullable EventExtras eventExtras) {
        Map<String, String> stringValues = new HashMap<>();
        Map<String, Integer> intValues = new HashMap<>();

        putAdNetworkInfo(stringValues, adNetwork);
        putScreenInfo(stringValues, intValues);
        // usageType must be non-null here; the null fallback used by the attach and remove reports
        // is not applied.
        stringValues.put("USAGE_TYPE", usageTypeName(usageType));
        stringValues.put("LINE_ITEM_ID", adapterInstanceId);

        if (eventExtras != null) {
            stringValues.putAll(eventExtras.stringValues);
            intValues.putAll(eventExtras.intValues);
        }

        sendDiagnosticEvent(
                EventType.EVENT_TYPE_BANNER_ADUNIT_CLICKED,
                puid,
                adapterActivityId,
                stringValues,
                intValues
        );
    }

    /**
     * Reads orientation, density and dp dimensions from deviceInfo at call time, so each event
     * reflects whatever the provider returns at that moment. Density is sent as text via
     * String.valueOf, so 2.75f becomes "2.75", while width and height go in as int values.
     */
    public final void putScreenInfo(Map<String, String> stringValues, Map<String, Integer> intValues) {

        stringValues.put("SCREEN_ORIENTATION", this.deviceInfo.getOrientation().name());
        stringValues.put("PX_CONVERSION_RATE", String.valueOf(this.deviceInfo.getDensity()));

        intValues.put("SCREEN_WIDTH", this.deviceInfo.getScreenWidthDp());
        intValues.put("SCREEN_HEIGHT", this.deviceInfo.getScreenHeightDp());
    }

    public final void sendDiagnosticEvent(
            EventType eventType,
            String puid,
            @Nullable String adapterActivityId,
            @Nullable Map<String, String> stringValues,
            @Nullable Map<String, Integer> intValues
    ) {

        // The flag is checked before anything is built, so while it is false no timestamp, UUID or
        // request is produced.
        if (!this.enabled) return;

        // A missing activity id is replaced by a fixed constant, so this proto field is set on
        // every event that gets past the enabled check.
        adapterActivityId = adapterActivityId != null ? adapterActivityId : "00000000-0000-0000-0000-000000000000";

        // Header fields are read fresh for each event: device and game data from the providers, a
        // new random UUID as the event id, and the current session id.
        DiagnosticEvents.DiagnosticsEvent.Builder builder = DiagnosticEvents.DiagnosticsEvent.newBuilder()
                .setPlatform(this.platform)
                .setSdkVersion(this.deviceInfo.getSdkVersion())
                .setDeviceType(this.deviceInfo.getDeviceDetails().getDeviceType().toProto())
                .setApiLevel(this.deviceInfo.getDeviceSummary().getApiLevel())
                .setGameId(this.gameInfo.getGameId())
                .setAppVersion(this.gameInfo.getAppVersion())
                .setEventType(eventType)
                .setTimestamp(AdMetadataUtils.currentTimestamp())
                .setAdapterActivityId(adapterActivityId)
                .setEventId(UUID.randomUUID().toString())
                .setSessionId(this.instantiationData.current.sessionId);

        // Protobuf string setters reject null, so puid and the installation id are set only when
        // present; otherwise they stay at the proto default.
        if (puid != null) {
            builder.setPuid(puid);
        }

        String installationId = this.gameInfo.getInstallationId();
        if (installationId != null) builder.setInstallationId(installationId);

        // Remove entries with null or empty values
        if (stringValues != null) {
            // Entries are deleted through the iterator, which avoids
            // ConcurrentModificationException during the loop. This changes the caller's map, and
            // every report method passes a map it created for this call.
            for (Iterator<Map.Entry<String, String>> it = stringValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();

                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    it.remove();
                }
            }

            // If the filter leaves the map empty, no string values are added.
            if (stringValues.size() > 0)
                builder.putAllStringValues(stringValues);
        }

        if (intValues != null && intValues.size() > 0)
            builder.putAllIntValues(intValues);

        // Building, URL lookup, the casts and enqueueing all sit inside this try. Any exception
        // among them is logged as severe, and the report method returns normally.
        try {
            final DiagnosticEvents.DiagnosticsEvent diagnosticEvent = builder.build();
            // A missing diagnostics URL becomes an empty base below, which leaves only the
            // /api/v2/diagnostic path as the target.
            String serviceUrl = ((ServiceEndpoints) this.endpoints).endpoints.get(ServiceUrlProvider.ServiceType.DIAGNOSTICS);

            ((HttpRequestSender) this.eventSender).enqueueRequest(
                    diagnosticEvent.toByteArray(),
                    (serviceUrl == null ? "" : serviceUrl) + "/api/v2/diagnostic",
                    new RequestSenderProvider.Callback() {
                        // The response is closed right after logging, which releases the OkHttp
                        // connection; the body is never read.
                        @Override
                        public void onResponse(Response response) {
                            Logger.fine("Diagnostic Event: " + eventType.toString());
                            response.close();
                        }

                        // A failure is only logged at fine level; the event is not retried or
                        // stored.
                        @Override
                        public void onFailure(Exception ignored) {
                            Logger.fine("Failed to send Diagnostic Event: " + eventType.toString());
                        }
                    }
            );
        } catch (Exception e) {
            Logger.severe("Send Diagnostic Event Exception: ", e);
        }
    }
}
