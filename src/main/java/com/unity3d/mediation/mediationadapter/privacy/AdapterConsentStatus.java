/*
 * DataPrivacy stores these by name, so renaming one makes valueOf throw on data already stored.
 */
package com.unity3d.mediation.mediationadapter.privacy;

public enum AdapterConsentStatus {
    GIVEN,
    DENIED,
    NOT_DETERMINED
}
