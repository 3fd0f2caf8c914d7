/*
 * Why an adapter's show failed, as reportAdapterShowFailed takes it.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterShowError {
    UNKNOWN
}
