/*
 * DataPrivacy keys stored consents by these names, so a renamed law loses its recorded consent.
 */
package com.unity3d.mediation.mediationadapter.privacy;

public enum AdapterDataPrivacyLaw {
    CCPA,
    GDPR,
    PIPL_AD_PERSONALIZATION,
    PIPL_DATA_TRANSPORT
}
