/*
 * Receives a load's outcome: a result and waterfall result on success, or an error and message on
 * failure.
 */
package com.unity3d.mediation;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.waterfallservice.WaterfallResult;

public interface LoadListener {

    public void onLoadSucceeded(Object result, WaterfallResult overrideWaterfallResult);

    public void onLoadFailed(LoadError error, String message);
}
