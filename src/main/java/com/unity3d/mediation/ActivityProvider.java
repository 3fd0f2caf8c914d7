package com.unity3d.mediation;

/**
 * Gives the activity the app currently shows.
 */
public interface ActivityProvider {
}
