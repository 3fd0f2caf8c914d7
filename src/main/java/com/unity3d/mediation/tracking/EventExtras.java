package com.unity3d.mediation.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Values added to a diagnostics event beside the ones its report sets.
 */
public class EventExtras {
    /**
     * final fixes the maps themselves, not their contents, which can still change.
     */
    public final Map<String, String> stringValues = new HashMap<>();
    public final Map<String, Integer> intValues = new HashMap<>();
}
