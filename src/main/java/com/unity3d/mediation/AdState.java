/*
 * Lifecycle states of an ad unit: unloaded, loading, loaded and showing.
 */
package com.unity3d.mediation;

public enum AdState {
    UNLOADED,
    LOADING,
    LOADED,
    SHOWING
}
