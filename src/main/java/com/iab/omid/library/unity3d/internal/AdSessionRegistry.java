package com.iab.omid.library.unity3d.internal;

import com.iab.omid.library.unity3d.adsession.AdSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The registry of the ad sessions that live: a session is in it from its start to its finish.
 */
public class AdSessionRegistry {
    private static final AdSessionRegistry INSTANCE = new AdSessionRegistry();

    private final ArrayList<AdSession> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * The live sessions.
     */
    public Collection<AdSession> getAdSessions() {
        // A read-only view, not a copy: later adds and removes show through it, and changing the
        // list while it is iterated throws ConcurrentModificationException.
        return Collections.unmodifiableCollection(sessions);
    }

    /**
     * Adds a session that starts.
     */
    public void add(AdSession session) {
        sessions.add(session);
    }

    /**
     * Removes a session that finishes.
     */
    public void remove(AdSession session) {
        // Removes the first equal entry; a session not in the list is ignored.
        sessions.remove(session);
    }
}
