package com.unity3d.mediation;

import android.content.Context;

/**
 * What the SDK was started with.
 */
public class MediationConfig {
    /**
     * Held as given, so an Activity passed here stays alive as long as this config.
     */
    public final Context context;

    public MediationConfig(Context context) {
        this.context = context;
    }
}
