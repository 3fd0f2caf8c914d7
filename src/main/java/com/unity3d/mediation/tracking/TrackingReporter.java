/*
 * Declares one report for each thing the SDK does or fails at, for the diagnostics service. The
 * reports cover start-up and adapter initialization, ad unit loads, shows and rewards, waterfall
 * depth, HTTP and parse failures, header-bidding tokens, and banner attach, refresh, click and
 * removal. Each method takes the fields of its report as plain arguments. The ones marked nullable
 * take an EventExtras, whose string and int maps carry further values. setEnabled is the only
 * method that is not a report.
 */
package com.unity3d.mediation.tracking;

import androidx.annotation.Nullable;

import com.unity3d.mediation.AdState;
import com.unity3d.mediation.InitializationState;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.errors.ShowError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums.UsageType;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.AdapterInitializationError;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError;
import com.unity3d.mediation.mediationadapter.errors.HeaderBiddingTokenError;
import com.unity3d.mediation.tracking.v2.proto.AdUnitFormat;

import java.util.Map;

/**
 * Reports what the SDK does and what goes wrong to the diagnostics service.
 */
public interface TrackingReporter {
    void setEnabled(boolean enabled);

    void reportSdkInitFailed(String puid, String errorMessage);

    void reportAdapterInitSuccess(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters, long adapterInitTime);

    /**
     * Takes the same error enum and message an adapter gives
     * IMediationInitializationListener.onFailed, plus the parameters the adapter was started with.
     */
    void reportAdapterInitFailed(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters, long adapterInitTime, String adapterMessage, AdapterInitializationError adapterError);

    void reportMediationInitCalled(String puid);

    void reportBannerAdapterDestroyed(String puid, String adapterActivityId, String adapterInstanceId, UsageType usageType, AdNetwork adNetwork, AdState state, @Nullable EventExtras extras);

    /**
     * Show failures come at two levels: ShowError for the ad unit here, and AdapterShowError with
     * the adapter's own message in the next report.
     */
    void reportAdUnitShowFailed(AdUnitFormat adFormat, String puid, String adapterActivityId, String adapterInstanceId, AdNetwork adNetwork, UsageType usageType, ShowError showError, String errorMessage);

    void reportAdapterShowFailed(AdUnitFormat adFormat, String puid, String adapterActivityId, String adapterInstanceId, AdNetwork adNetwork, UsageType usageType, AdapterShowError adError, String adapterErrorMessage);

    void reportAdapterInitCalled(String puid, AdNetwork adNetwork, Map<String, ?> adapterParameters, UsageType usageType);

    void reportAdapterNotFound(Class adapterType, String puid, String adapterActivityId, AdNetwork adNetwork);

    /**
     * AdUnitFormat in this interface is the tracking proto's type, not
     * mediationadapter.AdUnitFormat, so an adapter format has to be converted first.
     */
    void reportAdUnitCreated(AdUnitFormat adFormat, String puid, @Nullable EventExtras extras);

    void reportAdUnitLoad(AdUnitFormat adFormat, String puid, int currentLoadCount, int totalLoadedCount, @Nullable EventExtras extras);

    void reportAdUnitLoaded(AdUnitFormat adFormat, String puid, String adapterActivityId, AdNetwork adNetwork, String adapterInstanceId, UsageType usageType, long loadStartTime, @Nullable EventExtras extras);

    /**
     * adapterActivityId is nullable only in this report; LoadError here is the app-facing error,
     * unlike AdapterLoadError in reportAdapterLoadFailed.
     */
    void reportAdUnitLoadFailed(AdUnitFormat adFormat, String puid, @Nullable String adapterActivityId, LoadError loadError, long loadStartTime, @Nullable EventExtras extras);

    void reportAdUnitShow(AdUnitFormat adFormat, String puid, String adapterActivityId, AdNetwork adNetwork, UsageType usageType, long loadToShowTime);

    /**
     * puid comes before adFormat, and adapterInstanceId before adapterActivityId, the reverse of
     * reportAdUnitShowFailed; all of these are Strings, so swapped arguments still compile.
     */
    void reportAdapterLoadFailed(String puid, AdUnitFormat adFormat, String adapterInstanceId, String adapterActivityId, AdNetwork adNetwork, AdapterLoadError adError, String errorMessage, long loadToErrorTime, @Nullable EventExtras extras);

    void reportUserRewarded(String puid, String adapterActivityId, AdNetwork adNetwork, String type, String amount);

    /**
     * adapterActivityId comes before puid here and in reportWaterfallLoadedDepth.
     */
    void reportWaterfallTotalDepth(String adapterActivityId, String puid, String waterfallId, int waterfallTotalDepth);

    void reportWaterfallLoadedDepth(String adapterActivityId, String puid, String waterfallId, int waterfallTotalDepth, int waterfallLoadedDepth);

    void reportInstantiationHttpError(String puid, String url, int responseCode);

    void reportTrackingHttpError(String adapterActivityId, String puid, String url, String errorMessage, int responseCode);

    void reportProtoParseFailure(String puid);

    void reportHeaderBiddingTokenSuccess(String puid, AdNetwork adNetwork, long bidTokenTime, InitializationState initState);

    /**
     * Takes the error an adapter passes IHeaderBiddingTokenFetchListener; unlike in the success
     * report, the time comes last.
     */
    void reportHeaderBiddingTokenFailed(String puid, AdNetwork adNetwork, InitializationState initState, HeaderBiddingTokenError tokenError, String adapterMessage, long bidTokenTime);

    /**
     * Attached takes no adapterActivityId, while Removed and Refresh do.
     */
    void reportBannerAdUnitAttached(String puid, AdNetwork adNetwork, UsageType usageType, AdState state, @Nullable EventExtras eventExtras);

    void reportBannerAdUnitRemoved(String puid, String adapterActivityId, AdNetwork adNetwork, UsageType usageType, AdState state, @Nullable EventExtras eventExtras);

    void reportBannerAdUnitRefresh(String puid, String adapterActivityId, AdState state, @Nullable EventExtras eventExtras);

    void reportBannerAdUnitClicked(String puid, String adapterActivityId, AdNetwork adNetwork, UsageType usageType, String adapterInstanceId, @Nullable EventExtras eventExtras);
}
