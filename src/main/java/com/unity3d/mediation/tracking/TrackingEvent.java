package com.unity3d.mediation.tracking;

import java.util.UUID;

/**
 * The tracking of one ad load, under a random id of its own.
 */
public class TrackingEvent {
    /**
     * Set once per instance, so every report that shares this event shares the id.
     */
    private final String trackingId = UUID.randomUUID().toString();

    public String getTrackingId() {
        return trackingId;
    }
}
