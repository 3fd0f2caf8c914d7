/*
 * Why an adapter's load failed, as passed to IMediationAdLoadListener.onFailed.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterLoadError {
    UNKNOWN
}
