package com.unity3d.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus;
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw;

import java.util.EnumMap;
import java.util.Map;

/**
 * The consent the app recorded for each privacy law, kept in the app's storage.
 */
public final class DataPrivacy {
    /**
     * Name of the preferences file; changing it loses every consent already recorded.
     */
    private static final String PREFERENCES = "mediation_data_privacy";

    private DataPrivacy() {
    }

    public static void setConsent(Context context, AdapterDataPrivacyLaw law, AdapterConsentStatus status) {
        // Keyed and valued by enum constant names, so renaming a law or status constant orphans
        // its entry. apply writes to disk in the background, but a read in this process sees the
        // value at once.
        preferences(context).edit().putString(law.name(), status.name()).apply();
    }

    /**
     * Each law the app recorded a consent for; a law it never did is left out.
     */
    public static Map<AdapterDataPrivacyLaw, AdapterConsentStatus> getAdapterPrivacyStatus(Context context) {
        SharedPreferences preferences = preferences(context);
        Map<AdapterDataPrivacyLaw, AdapterConsentStatus> status = new EnumMap<>(AdapterDataPrivacyLaw.class);
        for (AdapterDataPrivacyLaw law : AdapterDataPrivacyLaw.values()) {
            String recorded = preferences.getString(law.name(), null);
            if (recorded != null) {
                // valueOf throws IllegalArgumentException for a stored name that no status
                // constant has.
                status.put(law, AdapterConsentStatus.valueOf(recorded));
            }
        }
        return status;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
