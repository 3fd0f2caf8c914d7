/*
 * Creates a network's banner ad for an activity, size and configuration; loading starts with that
 * ad's own load.
 */
package com.unity3d.mediation.mediationadapter.ad.banner;

import android.app.Activity;
import android.util.Size;

import com.unity3d.mediation.mediationadapter.MediationAdapterConfiguration;

public interface IMediationBannerAdapter {
    IMediationBannerAd createBannerAd(Activity activity, Size size, MediationAdapterConfiguration configuration);
}
