package com.unity3d.mediation

import android.content.Context
import java.util.UUID

/**
 * Data the SDK keeps in the app's storage between starts.
 */
class ExternalData(context: Context) {
    /**
     * One random id for this installation, made at the first start and read back on every later one.
     */
    val installationId: String

    init {
        val preferences = context.getSharedPreferences("mediation_external_data", Context.MODE_PRIVATE)
        // Only the first start writes an id. apply is asynchronous, so if the process dies right
        // after, the next start may make a new one.
        installationId = preferences.getString(INSTALLATION_ID, null)
            ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(INSTALLATION_ID, it).apply()
            }
    }

    private companion object {
        const val INSTALLATION_ID = "installation_id"
    }
}
