package com.unity3d.mediation

/**
 * Failure counts per request id, for the backoff before the next attempt.
 */
class RetryBackoffStore {
    /**
     * id -> (failures in a row, time of the last failure in ms since the epoch)
     */
    val attempts = HashMap<String, Pair<Int, Long>>()

    fun registerFailure(id: String) {
        synchronized(this) {
            // Increments the count and restarts the clock; the first failure stores (1, now).
            attempts[id] = Pair((attempts[id]?.first ?: 0) + 1, System.currentTimeMillis())
        }
    }

    fun resetBackoff(id: String) {
        synchronized(this) {
            attempts.remove(id)
        }
    }
}
