package com.unity3d.mediation;

/**
 * An ad unit's configuration could not be had or did not fit the request.
 */
public class AdUnitException extends Exception {
    public AdUnitException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public AdUnitException(String message, Throwable cause) {
        super(message, cause);
    }
}
