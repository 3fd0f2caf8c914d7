package com.unity3d.mediation.exceptions

/**
 * Open so each kind of failure can be caught on its own or all together.
 */
open class MediationException(message: String) : Exception(message) {

    /**
     * The game id is missing or empty.
     */
    class InvalidGameIdException(message: String) : MediationException(message)
}
