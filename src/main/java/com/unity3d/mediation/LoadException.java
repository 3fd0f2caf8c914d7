package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;

/**
 * A load failed; the error tells the app why.
 */
public class LoadException extends Exception {
    /**
     * Set once by the constructor; the text is available through getMessage.
     */
    public final LoadError error;

    public LoadException(String message, LoadError error) {
        super(message);
        this.error = error;
    }
}
