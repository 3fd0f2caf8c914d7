/*
 * Guards one ad unit's lifecycle with a single atomic state. load moves UNLOADED to LOADING and
 * show moves LOADED to SHOWING, each through one compare-and-set, so only one of several
 * concurrent callers can win a given transition. Every other change, such as LOADING to LOADED or
 * a return to UNLOADED, goes through setState. When a transition is refused, the method logs a
 * warning and throws AdStateException with the state it saw.
 */
package com.unity3d.mediation.ad

import com.unity3d.mediation.AdState
import com.unity3d.mediation.logger.Logger
import java.util.concurrent.atomic.AtomicReference

internal class AdUnit(
    val adUnitId: String
) {
    private val state = AtomicReference(AdState.UNLOADED)

    fun load() {
        // The check and the move happen as one step. If two threads call load on an UNLOADED unit,
        // one moves it to LOADING and the other fails here and throws.
        if (!state.compareAndSet(AdState.UNLOADED, AdState.LOADING)) {
            val adUnitDescription = "AdUnit with adUnitId: $adUnitId"
            // This state is read again after the failed compare-and-set. Another thread may have
            // changed it in between, so the message and exception report this later value.
            val currentState = state.get()
            val errorMessage = when (currentState) {
                AdState.LOADING -> "You cannot call load on a currently loading ad. $adUnitDescription is currently being loaded."
                AdState.LOADED -> "$adUnitDescription has already loaded."
                AdState.SHOWING -> "You cannot call load on a currently showing ad. $adUnitDescription is currently showing."
                else -> {
                    "$adUnitDescription cannot be loaded"
                }
            }
            Logger.warning(errorMessage)
            throw AdStateException(currentState, errorMessage)
        }
    }

    fun show() {
        if (!state.compareAndSet(AdState.LOADED, AdState.SHOWING)) {
            val adUnitDescription = "Ad with adUnitId: $adUnitId"
            // As in load, this is a second read that can differ from the state that made the
            // compare-and-set fail.
            val currentState = state.get()
            val errorMessage = when (currentState) {
                AdState.LOADING -> "Cannot show a loading ad unit. $adUnitDescription is currently loading."
                AdState.UNLOADED -> "Must load AdUnit before showing. $adUnitDescription is currently not loaded."
                AdState.SHOWING -> "$adUnitDescription is already showing. You cannot call show on it again."
                else -> {
                    "$adUnitDescription cannot be shown"
                }
            }
            Logger.warning(errorMessage)
            throw AdStateException(currentState, errorMessage)
        }
    }

    fun getState(): AdState {
        return state.get()
    }

    /**
     * The state is overwritten without checking the current one, so any transition the atomic
     * methods reject can still be forced here.
     */
    fun setState(newState: AdState) {
        state.set(newState)
    }
}
