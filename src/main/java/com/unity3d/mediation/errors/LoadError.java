/*
 * The app-facing reason a load failed, carried by LoadException and the banner listener.
 */
package com.unity3d.mediation.errors;

public enum LoadError {
    NETWORK_ERROR,
    UNKNOWN
}
