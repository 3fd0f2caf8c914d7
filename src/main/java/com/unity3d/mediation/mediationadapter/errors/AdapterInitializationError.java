/*
 * Why an adapter's initialization failed, as passed to IMediationInitializationListener.onFailed.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterInitializationError {
    UNKNOWN
}
