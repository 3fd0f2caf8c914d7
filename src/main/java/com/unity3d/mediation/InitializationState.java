/*
 * The SDK's start-up states; header-bidding token reports carry one of them.
 */
package com.unity3d.mediation;

public enum InitializationState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
