package com.unity3d.mediation.instantiationservice

import java.util.UUID

/**
 * The session of this run of the app.
 */
class SessionInfo {
    /**
     * A new random id for each instance, made when it is constructed.
     */
    @JvmField
    val current = Session(UUID.randomUUID().toString())

    class Session(@JvmField val sessionId: String)
}
