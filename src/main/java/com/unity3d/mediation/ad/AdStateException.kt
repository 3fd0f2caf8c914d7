package com.unity3d.mediation.ad

import com.unity3d.mediation.AdState

/**
 * A load or show was called in a state that does not allow it; [state] is the state seen then.
 */
class AdStateException(val state: AdState, message: String) : IllegalStateException(message)
