/*
 * The app-facing reason a show failed, as reportAdUnitShowFailed takes it.
 */
package com.unity3d.mediation.errors;

public enum ShowError {
    UNKNOWN
}
